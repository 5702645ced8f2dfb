/*
 * Saves profile changes for an account through the same userinfo update endpoint that the password
 * task uses, sending an empty new password. doInBackground serializes the account, adds the empty
 * new password and the stored current password to its userInfo object, and enqueues the call. The
 * Retrofit callbacks then either copy the server's returned entity into that same account and pass
 * it to doneUpdateProfile, or report an error.
 */
package co.com.dordavel.aflsnew.onsite_981.task.auth;

import android.os.AsyncTask;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.remote.response.AccountResponse;
import co.com.dordavel.aflsnew.onsite_981.remote.response.EntityAuthenticationResponse;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateProfileAsyncTask extends AsyncTask<Account, Void, Void> {

    private Listener listener;
    private static final String KEY_OLD_PASSWORD = "OldPassword";
    private static final String KEY_NEW_PASSWORD = "NewPassword";

    public UpdateProfileAsyncTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground.
        listener.prepareUpdateProfile();
    }

    @Override
    protected Void doInBackground(Account... params) {

        try {
            final Account account = params[0];
            // The base URL is the authenticator metadata URL, not the "url" preference that the
            // password task reads.
            String defaultServiceUrl = SharedPreferencesEditor.getAuthenticatorMetadataUrl();

            APIService serviceAccounts = RetrofitClient.getClient(defaultServiceUrl, "mobv1/userinfo.svc/json/update").create(APIService.class);
            JsonObject requestAsJson = account.toGSON();
            // The nested userInfo object is modified in place, so the two password properties end
            // up in requestAsJson.
            JsonObject userInfoAsJson = requestAsJson.getAsJsonObject("userInfo");
            userInfoAsJson.addProperty(KEY_NEW_PASSWORD, "");
            userInfoAsJson.addProperty(KEY_OLD_PASSWORD, AccountsFacade.getUserAccount().getPassword());

            serviceAccounts.updateAccount(requestAsJson).enqueue(new Callback<AccountResponse>() {
                @Override
                public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {

                    if (response.code() == ServerResponseCodes.SUCCESS) {

                        // The entity is extracted before the inner code check, and it is used only
                        // when that code is SUCCESS.
                        EntityAuthenticationResponse updateResultResponse = response.body().getUpdateResult().getEntity();

                        if (response.body().getUpdateResult().getCode() == ServerResponseCodes.SUCCESS) {

                            // The account passed to execute is updated in place, so the caller
                            // receives its own instance back, carrying the server's values.
                            account.setProperties(updateResultResponse);

                            listener.doneUpdateProfile(account);
                        } else {
                            // An inner failure code is reported with the login-problem message,
                            // while HTTP and transport failures use the connection-error message.
                            // Each message needs a foreground activity for its string; without
                            // one, no error reaches the listener.
                            if (FieldServiceApplication.getCurrentActivity() != null) {
                                listener.errorUpdateProfile(FieldServiceApplication.getCurrentActivity().getString(R.string.lbl_user_login_problem_notification));
                            }
                        }
                    } else {

                        if (FieldServiceApplication.getCurrentActivity() != null) {
                            listener.errorUpdateProfile(FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server));
                        }
                    }
                }

                @Override
                public void onFailure(Call<AccountResponse> call, Throwable t) {

                    if (FieldServiceApplication.getCurrentActivity() != null) {
                        listener.errorUpdateProfile(FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server));
                    }
                }
            });

        } catch (Exception exception) {
            if (FieldServiceApplication.getCurrentActivity() != null) {
                listener.errorUpdateProfile(FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server));
            }
        }

        return null;
    }

    public interface Listener {

        void prepareUpdateProfile();

        void doneUpdateProfile(Account account);

        void errorUpdateProfile(String message);
    }
}
