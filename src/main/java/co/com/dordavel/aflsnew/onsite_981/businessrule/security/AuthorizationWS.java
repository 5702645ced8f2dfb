/*
 * Posts an account's details to the authorization service and keeps the "Token" field of the reply
 * in accessToken, which getAccessToken returns later. authorize must therefore run before
 * getAccessToken, and a token stays until a later reply replaces it.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.security;

import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.request.GeneralRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AuthorizationVO;

import com.google.gson.JsonObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class AuthorizationWS {

    private String accessToken;
    private String servUri;

    public void authorize(Account account) throws  IOException
    {
        // A null account returns at once and leaves any earlier token in place.
        if (account == null) return ;

        GeneralRequest generalRequest = new GeneralRequest(servUri);

        AuthorizationVO authorize = new AuthorizationVO(account);

        try {
            APIService ws = GeneralRequest.getAPIService("mobv1/authorization.svc/json/Authorize");
            Call<JsonObject> call = ws.sendAuthorization(authorize.getMap());
            Response<JsonObject> response = call.execute();
            JsonObject resp = response.body();

            // A missing body also keeps the earlier token. If the body lacks "Token", get returns
            // null and getAsString throws.
            if( resp != null ) {
                String token = resp.get("Token").getAsString();
                setAccessToken(token);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e1) {
            throw e1;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    private void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Only null is ignored; an empty string is stored.
     */
    public void setServer (String servUri) {
        if (servUri != null) {
            this.servUri = servUri;
        }
    }

}
