/*
 * Holds the authentication type and credentials given to the constructor. getMap copies them into
 * a new parameter map on each call, putting the authentication type under the key defaultAuth.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.valuesobject;

import java.util.HashMap;

public class AuthenticationVO {

    private String authenticationType;
    private String userName;
    private String password;

    public AuthenticationVO(String authenticationType, String userName, String password) {
        this.authenticationType = authenticationType;
        this.userName = userName;
        this.password = password;
    }

    public HashMap<String, String> getMap() {
        HashMap<String, String> params = new HashMap<>();
        params.put("defaultAuth", authenticationType);
        params.put("username", userName);
        params.put("password", password);
        return params;
    }

}
