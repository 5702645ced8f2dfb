package co.com.dordavel.aflsnew.onsite_981.businessrule.security;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;

import java.io.IOException;

public class Authorization implements IAuthorization {

    private static final String LOG_TAG = "Authorization";
    protected AuthorizationWS dao = new AuthorizationWS();
    
    @Override
    public String authorize (Account account) throws ServerException  {

        // An IOException is logged and reported as a ServerException, as authentication does, so a
        // failed request hands on no token that is null or left over from an earlier call.
        try {
            dao.authorize(account);
        } catch (IOException exception) {
            Log.v(LOG_TAG, "Error en la comunicaci\u00f3n con el servicio en la nube", exception);
            throw new ServerException(exception.getMessage(), exception);
        }

        return dao.getAccessToken();
    }
    
    @Override
    public void setServerUrl (String serverUrl) {
        // A null or empty URL is ignored here.
        if (serverUrl != null && serverUrl.length() > 0) {
            dao.setServer(serverUrl);
        }
    }
}
