/*
 * Sends the tenant, user name and password to the authentication service and turns its numeric
 * result code into either a filled Account or a ServerException that carries a localized message.
 * The request body comes from AuthenticationVO.getMap(). The call runs through Retrofit's blocking
 * execute, so it holds the calling thread until the server answers. urlAuth is the only state:
 * setServer sets it and each authenticate call reads it.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.security;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.request.GeneralRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.response.AuthenticationResponse;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AuthenticationVO;

import com.devspark.appmsg.AppMsg;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

public class AuthenticationWS {
    private static final String LOG_TAG = "Authentication Web Service DAO";
    /**
     * Server URL handed to GeneralRequest; it stays null until setServer receives a non-empty
     * value.
     */
    private String urlAuth;

    /**
     * Returns a new Account even when nothing was filled: a missing body, a null code or code 103
     * all leave it empty. Codes 1, 700, 102, 101 and any unlisted code throw ServerException; for
     * example, code 500 falls to default and reports the unsuccessful-login text.
     */
    public Account authenticate (String tenant, String userName,
                                 String password)
            throws IOException, ServerException, JSONException {

        Account account = new Account();


        GeneralRequest generalRequest = new GeneralRequest(urlAuth);

        AuthenticationVO authenticate = new AuthenticationVO(tenant, userName, password);

        try {

            APIService ws = GeneralRequest.getAPIService("mobv1/authentication.svc/json/Authenticate");
            Call<AuthenticationResponse> call = ws.sendAuthenticade(authenticate.getMap());
            // execute blocks until the reply arrives; an IOException from it is caught below and
            // rethrown as a ServerException carrying only its message.
            Response<AuthenticationResponse> response = call.execute();
            AuthenticationResponse authenticationResponse = response.body();

            // Retrofit's body() is null when the HTTP status is unsuccessful, so this check covers
            // non-2xx replies as well as empty ones.
            if (authenticationResponse != null && authenticationResponse.getCode() != null)
            {
                int codeResponse = authenticationResponse.getCode();

                switch (codeResponse) {
                    case 200: { // user authenticated
                        // Copies the entity returned by the server into the account created above.
                        account.setProperties(authenticationResponse.getEntity());
                        break;
                    }
                    case 1: { // tenant does not exist
                        String msg =  FieldServiceApplication.getContext().getString(R.string
                                .lbl_incorrect_tenant_mgs);
                        throw new ServerException(msg, new Exception());
                    }
                    case 700: { // tenant inactive
                        String msg = FieldServiceApplication.getContext().getString(R.string
                                .lbl_inactive_tenant_mgs);
                        throw new ServerException(msg, new Exception());
                    }
                    case 102: { // authentication error
                        String msg = FieldServiceApplication.getContext().getString(R.string
                                .msg_login_unsuccessful);
                        throw new ServerException(msg , new Exception());
                    }
                    case 103: { // user without licence: warn and close the app

                        // The alert and the exit timer are posted to the UI thread, and this
                        // method goes on to return the empty account without waiting. System.exit
                        // runs 3000 ms after the timer is scheduled, so the caller sees an
                        // ordinary return first.
                        FieldServiceApplication.getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = FieldServiceApplication.getContext().getString(R.string
                                        .lbl_user_no_licence_mgs);

                                NotificationsManager.getInstance()
                                        .createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), msg, AppMsg.STYLE_ALERT);

                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        System.exit(0);
                                    }
                                };
                                // Timer runs the task on its own background thread, so the exit
                                // does not depend on the UI thread being free.
                                Timer t = new Timer();
                                t.schedule(task,3000);
                            }
                        });
                        break;

                    }
                    case 101: { // user inactive
                        String msg = FieldServiceApplication.getContext().getString(R.string
                                .lbl_inactive_user_mgs);
                        throw new ServerException(msg , new Exception());
                    }
                    default:
                        // Any other code is treated as a failed login
                        String msg = FieldServiceApplication.getContext().getString(R.string
                                .msg_login_unsuccessful);
                        throw new ServerException(msg , new Exception());
                }
            }
        } catch (IOException exception) {
            // The IOException is not kept as the cause; a fresh empty Exception takes its place,
            // so only the message reaches the caller.
            throw  new ServerException(exception.getMessage(), new Exception());
        }
        return account;
    }

    /**
     * Ignores null and empty strings and keeps whatever URL was set before.
     */
    public void setServer (String url) {
        if (url != null && url.length() > 0) {
            urlAuth = url;
        }
    }

}
