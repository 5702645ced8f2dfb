/*
 * Logs a user in on a worker thread and reports the result through its Listener.
 * AccountsFacade.validate checks the credentials. A returned account with a non-empty token leads
 * to four steps: dropping any stored account for the same user and URL, fetching the user profile
 * from the userinfo service, merging that profile into the account, and recording a Session.
 * prepareAuth runs first on the UI thread; doneAuth and errorAuth are called from the background
 * thread.
 */
package co.com.dordavel.aflsnew.onsite_981.task.auth;

import android.content.Context;
import android.os.AsyncTask;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;
import co.com.dordavel.aflsnew.onsite_981.account.library.model.FieldServiceAccount;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Sessions;
import co.com.dordavel.aflsnew.onsite_981.entity.Session;
import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.remote.request.GeneralRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.response.AccountByUserResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AuthenticateAsyncTask extends AsyncTask<Void, Void, Void> {

  private Listener listener;
  private Context context;
  private FieldServiceAccountManager accountManager;
  private static final String PARAM_SPECIALIST = "specialist";
  private static final String PARAM_DEFAULT_AUTH = "defaultAuth";
  private String url;
  private String username;
  private String password;
  private String authenticationType;
  private Sessions sessions;

  public AuthenticateAsyncTask(String url, String authenticationType, String username,
                String password, Listener listener, Context context) {
    this.url = url;
    this.authenticationType = authenticationType;
    this.username = username;
    this.password = password;
    this.listener = listener;
    // Only the application context is kept; it supplies the error strings and the account manager.
    this.context = context.getApplicationContext();
    this.accountManager = FieldServiceApplication.from(context.getApplicationContext()).getAccountManager();
    this.sessions = Sessions.getInstance();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    listener.prepareAuth();
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {

      Account authAccount = AccountsFacade.validate(url, authenticationType, username, password);

      // A null account, or a null or empty token, is treated as rejected credentials and reported
      // with the login-unsuccessful message.
      if (authAccount != null
          && authAccount.getToken() != null && !authAccount.getToken().isEmpty()) {

        FieldServiceAccount account = new FieldServiceAccount(username, url);
        // The stored entry is removed before the profile call, so it stays removed even when that
        // call fails.
        accountManager.removeAccount(account);

        new GeneralRequest(url);
        Map<String, String> map = new HashMap<>();
        // The request carries the username as specialist and the authentication type as
        // defaultAuth.
        map.put(PARAM_SPECIALIST, username);
        map.put(PARAM_DEFAULT_AUTH, authenticationType);

        try {
          // execute() runs the call synchronously, which is permitted here because doInBackground
          // is off the main thread.
          AccountByUserResponse entityResponse = GeneralRequest.getAPIService("mobv1/userinfo.svc/json/byusername")
              .sendByUserName(new HashMap<>(map)).execute().body();
          // A null body is reported as a server connection error.
          if (entityResponse != null) {
            authAccount.updateProperties(entityResponse.getEntity());
            listener.doneAuth(authAccount);

            Session session = new Session();
            session.setUrl(url);
            session.setUsername(username);
            session.setProvider(authenticationType);
            // The session is recorded only after doneAuth has been called.
            this.sessions.add(session);

            return null;
          } else {
            listener.errorAuth(context.getString(R.string.error_connection_server));
          }
        } catch (IOException e) {
          // An IOException from the user-info call, like any other
          // exception, is reported as a server connection error.
          String message = context.getString(R.string.error_connection_server);
          listener.errorAuth(message);
        } catch (Exception e) {
          String message = context.getString(R.string.error_connection_server);
          listener.errorAuth(message);
        }
      } else {
        String message = context.getString(R.string.msg_login_unsuccessful);
        listener.errorAuth(message);
      }
    } catch (ServerException e) {
      // Failures from validate pass their own exception message to the listener rather than a
      // fixed string.
      listener.errorAuth(e.getMessage());
      e.printStackTrace();
    } catch (IOException e) {
      listener.errorAuth(e.getMessage());
      e.printStackTrace();
    } catch (JSONException e) {
      listener.errorAuth(e.getMessage());
      e.printStackTrace();
    }
    return null;
  }


  public interface Listener {
    void prepareAuth();
    void doneAuth(Account authAccount);
    void errorAuth(String message);
  }

}
