/*
 * Contract for logging a user into a tenant, which returns the Account, and for setting the server
 * URL that the login uses.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.security;

import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;

import java.io.IOException;

import org.json.JSONException;

public interface IAuthentication {

    Account authenticate (String tenant, String userName, String password) throws  ServerException, IOException, JSONException;
    void setServerUrl (String url);
}
