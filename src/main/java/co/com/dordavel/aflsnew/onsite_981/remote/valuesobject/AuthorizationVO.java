/*
 * Wraps an Account and builds request parameters from it. getMap puts the account token next to
 * the JsonObject built by toGSON, which holds the account's id, name, user name, email and phone.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.valuesobject;

import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;

import com.google.gson.JsonObject;

import java.util.HashMap;

public class AuthorizationVO {

    private Account account;

    public AuthorizationVO(Account account) {
        this.account = account;
    }

    public HashMap<String, Object> getMap() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token",account.getToken());
        params.put("account",toGSON());
        return params;
    }

    public JsonObject toGSON() {
        JsonObject params   = new JsonObject();
        params.addProperty("Id",account.getId());
        params.addProperty("Name",account.getSpecialistName());
        params.addProperty("UserName",account.getUserName());
        params.addProperty("Email",account.getSpecialistEmail());
        params.addProperty("Phone",account.getSpecialistPhone());
        // Both password keys are always sent as empty strings, so no password values are taken
        // from the account.
        params.addProperty("NewPassword","");
        params.addProperty("OldPassword","");
        return params;
    }
}
