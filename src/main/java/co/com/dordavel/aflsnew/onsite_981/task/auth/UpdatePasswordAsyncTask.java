/*
 * Changes the user's password on the server and, on success, in the local account store.
 * doInBackground serializes the given account, adds the old and new passwords inside its userInfo
 * object, and enqueues the update call. The result arrives later in Retrofit callbacks, after
 * doInBackground has returned. prepareUpdatePassword runs first on the UI thread;
 * doneUpdatePassword or errorUpdatePassword then reports the outcome.
 */
package co.com.dordavel.aflsnew.onsite_981.task.auth;

import android.content.Context;
import android.os.AsyncTask;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;
import co.com.dordavel.aflsnew.onsite_981.account.library.model.FieldServiceAccount;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.remote.response.AccountResponse;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdatePasswordAsyncTask extends AsyncTask<Account, Void, Void> {

    private static final String KEY_OLD_PASSWORD = "OldPassword";
    private static final String KEY_NEW_PASSWORD = "NewPassword";
    /**
     * Name of the nested object in the account JSON that receives the password fields.
     */
    public static final String KEY_USER_INFO = "userInfo";

    private Listener listener;
    private Context context;
    private String oldPassword;
    private String newPassword;
    private FieldServiceAccountManager accountManager;

    public UpdatePasswordAsyncTask(String oldPassword, String newPassword, Listener listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.accountManager = FieldServiceApplication.from(context).getAccountManager();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.prepareUpdatePassword();
    }

    @Override
    protected Void doInBackground(Account... params) {

        try {
            final Account account = params[0];
            // The base URL comes from the "url" preference.
            APIService serviceAccounts = RetrofitClient.getClient(SharedPreferencesEditor.getString("url"), "mobv1/userinfo.svc/json/update").create(APIService.class);
            JsonObject requestAsJson = account.toGSON();
            // getAsJsonObject returns the nested object itself, so adding properties to it changes
            // requestAsJson, which is the object that is sent.
            JsonObject userInfoAsJson = requestAsJson.getAsJsonObject(KEY_USER_INFO);
            userInfoAsJson.addProperty(KEY_NEW_PASSWORD, newPassword);
            userInfoAsJson.addProperty(KEY_OLD_PASSWORD, oldPassword);

            // enqueue returns at once, so doInBackground ends before any response arrives and the
            // task's completion says nothing about the outcome.
            serviceAccounts.updateAccount(requestAsJson).enqueue(new Callback<AccountResponse>() {
                @Override
                public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {

                        // Success needs two checks: the HTTP status first, then the code inside
                        // the update result. A successful HTTP reply whose inner code differs is
                        // reported as an incorrect password.
                        if (response.code() == ServerResponseCodes.SUCCESS) {

                            if (response.body().getUpdateResult().getCode() == ServerResponseCodes.SUCCESS) {

                                FieldServiceAccount fieldServiceAccount = new FieldServiceAccount(AccountsFacade.getAccount().getAccountName(), newPassword);
                                // The new password is written to the local account, under the
                                // current account name, only after the server confirms the change.
                                accountManager.updatePassword(fieldServiceAccount);
                                listener.doneUpdatePassword();
                            } else {
                                listener.errorUpdatePassword(UpdatePasswordAsyncTask.this.context.getString(R.string.lbl_incorrect_password));
                            }
                        } else {
                            // Non-success HTTP codes, transport failures and exceptions while
                            // building the request are reported only when a foreground activity
                            // exists to supply the message; otherwise the listener gets no error
                            // call.
                            if (FieldServiceApplication.getCurrentActivity() != null) {
                                listener.errorUpdatePassword(FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server));
                            }
                        }
                }

                @Override
                public void onFailure(Call<AccountResponse> call, Throwable t) {

                    if (FieldServiceApplication.getCurrentActivity() != null) {
                        listener.errorUpdatePassword(FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server));
                    }
                }
            });

        } catch (Exception exception) {
            if (FieldServiceApplication.getCurrentActivity() != null) {
                listener.errorUpdatePassword(FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server));
            }
        }

        return null;
    }

    public interface Listener {

        void prepareUpdatePassword();

        void doneUpdatePassword();

        void errorUpdatePassword(String message);
    }
}
