/*
 * Checks the credentials before handing the login to AuthenticationWS, and passes a non-empty
 * server URL on to it. Both methods share the one dao instance, so setServerUrl affects later
 * authenticate calls.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.security;

import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;

import java.io.IOException;

import org.json.JSONException;

public class Authentication implements IAuthentication {

    protected AuthenticationWS dao = new AuthenticationWS();

    @Override
    public Account authenticate (String tenant, String userName, String password) throws
            ServerException, IOException, JSONException {

        Account account = null;

        // A null or empty user name or password skips the request and returns null. The tenant is
        // passed on unchecked, even when it is null.
        if (userName != null && !userName.isEmpty() && password != null &&
                !password.isEmpty()) {
            account = dao.authenticate(tenant, userName, password);
        }

        return account;
    }

    @Override
    public void setServerUrl (String serverUrl) {

        if (serverUrl != null && serverUrl.length() > 0) {
            dao.setServer(serverUrl);
        }
    }
}
