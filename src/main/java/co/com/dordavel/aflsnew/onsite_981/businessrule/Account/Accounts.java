/*
 * Manages the field service account on the device. It reads the account and its stored fields,
 * checks credentials against the server, reacts to server response codes, removes the account and
 * sets up its sync schedule. All reads go through getAccount, which takes the first account held
 * by the application's account manager, so getAccountData and getUserAccount find nothing until an
 * account exists. validate gives the server URL to both the authentication and authorization
 * helpers, authenticates, and then authorizes to attach a token. removeUserAccount and
 * setSyncSettings both reset the same shared-preference counters and both work on alarms in the
 * application context, one at teardown and one at setup.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.Account;

import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.URLUtil;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;
import co.com.dordavel.aflsnew.onsite_981.account.library.model.FieldServiceAccount;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Availabilities;
import co.com.dordavel.aflsnew.onsite_981.businessrule.security.Authentication;
import co.com.dordavel.aflsnew.onsite_981.businessrule.security.Authorization;
import co.com.dordavel.aflsnew.onsite_981.businessrule.security.IAuthentication;
import co.com.dordavel.aflsnew.onsite_981.businessrule.security.IAuthorization;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.FieldSync;
import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.location.service.LocationService;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.MainActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.PreLoginActivity;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.evernote.android.job.JobManager;

import java.io.IOException;
import java.util.Date;
import java.util.IllegalFormatException;

import org.json.JSONException;

public class Accounts {

    /**
     * Created lazily by getInstance, although the public constructor can still build separate
     * instances.
     */
    private static Accounts _instance;
    private static final String LOG_TAG = "Accounts";

    /**
     * Both helpers are kept across validate calls and are given the server URL there before they
     * are used.
     */
    private IAuthorization authorization = new Authorization();
    private IAuthentication authentication = new Authentication();

    /**
     * Fetched from the application once, at construction, and used for every account read and
     * removal below.
     */
    private FieldServiceAccountManager accountManager;

    public static Accounts getInstance() {
        if (_instance == null) {
            _instance = new Accounts();
        }
        return  _instance;
    }

    public Accounts() {

        this.accountManager = (FieldServiceApplication.from(FieldServiceApplication.getContext())).getAccountManager();

    }

    /**
     * Returns the first account held by the account manager, or null when there is none or the
     * first entry is null. Every other method here locates the current user through this.
     */
    public FieldServiceAccount getAccount() {

        FieldServiceAccount account;

        if (accountManager.getAccounts().isEmpty()) {
            return null;
        }

        if (accountManager.getAccounts() == null || accountManager.getAccounts().isEmpty() || accountManager.getAccounts().get(0) == null) {
            return null;
        }
        account = accountManager.getAccounts().get(0);

        return account;
    }

    /**
     * Builds an Account from the stored fields, and specialistId fills both the id and the
     * specialist id. That parse runs first, so a non-numeric specialistId is logged and an Account
     * with no fields set is returned. With no account, getAccountData yields null and
     * Long.parseLong(null) throws NumberFormatException, which has the same result.
     */
    public Account getUserAccount() {
        Account userAccount = new Account();

        try {
            userAccount.setId(Long.parseLong(getAccountData("specialistId")));
            userAccount.setSpecialistId(Long.parseLong(getAccountData("specialistId")));
            userAccount.setUserName(getAccount().getAccountName());
            userAccount.setSpecialistFullName(getAccountData("specialistFullName"));
            userAccount.setSpecialistName(getAccountData("specialistName"));
            userAccount.setSpecialistPhone(getAccountData("specialistPhone"));
            userAccount.setSpecialistEmail(getAccountData("specialistEmail"));
            userAccount.setUrl(getAccountData("url"));
            userAccount.setPassword(getAccount().getPassword());
            userAccount.setToken(getAccountData("accessToken"));

        } catch (IllegalFormatException ex) {
            Log.d("ExceptionAccount", String.valueOf(ex));
        } catch (NumberFormatException exception) {
            Log.d("ExceptionAccount", String.valueOf(exception));
        }

        return userAccount;
    }

    /**
     * Reads one named field from the current account's stored data. The result is null when no
     * account exists, and otherwise whatever the account manager holds under that key.
     */
    public String getAccountData(String fieldName) {
        String fieldData = null;
        FieldServiceAccount account = getAccount();
        if (account == null) {
            return null;
        }

        fieldData = accountManager.getAccountData(account, fieldName);
        return fieldData;
    }

    /**
     * True only when the URL passes URLUtil.isValidUrl and company, username and password are all
     * non-null and non-empty. Values made only of spaces still count as non-empty.
     */
    private boolean validateData(String company, String url, String username, String password) {
        boolean isValid = URLUtil.isValidUrl(url) &&
                (username != null && username.length() > 0) &&
                (password != null && password.length() > 0) &&
                (company != null && company.length() > 0);

        return isValid;
    }

    /**
     * Returns null when the input fails validateData, and also when authentication gives an
     * invalid account or one for a different user name, compared ignoring case. Server and parsing
     * failures propagate as the declared exceptions. On success the returned account carries the
     * token from authorize.
     */
    public Account validate(String serverUrl, String company, String username, String password) throws ServerException, IOException, JSONException {
        Account account = null;
        if (validateData(company, serverUrl, username, password)) {
            Log.v(LOG_TAG, "Los datos son validos, se procedera con la autenticación y autorización del usuario");
            authentication.setServerUrl(serverUrl);
            authorization.setServerUrl(serverUrl);

            // Only an authenticated account belonging to the given user is returned
            Account authenticated = authentication.authenticate(company, username, password);
            if (authenticated.isValid() && authenticated.getUserName().equalsIgnoreCase(username)) {
                authenticated.setToken(authorization.authorize(authenticated));
                account = authenticated;
            }
        }

        return account;
    }

    /**
     * A code of 0 always throws a ServerException with the sync error text. Codes 101, 102 and 103
     * each remove the account and choose their own message, after which the screen is replaced, a
     * notification is posted and the process exits. Any other code leaves isValid false and does
     * nothing.
     */
    public void handleAccountError(int responseCode) throws ServerException {
        String message = "";
        boolean isValid = false;

        if (responseCode == 0) {
            throw new ServerException(FieldServiceApplication.getContext().getString(R.string.lbl_sync_error_server), new Exception());
        } else {

            switch (responseCode) {
                case 101:
                    removeUserAccount(FieldServiceApplication.getCurrentActivity(), null);
                    message = FieldServiceApplication.getAppContext().getString(R.string.lbl_inactive_user_mgs);
                    isValid = true;
                    break;

                case 102:
                    removeUserAccount(FieldServiceApplication.getCurrentActivity(), null);
                    message = FieldServiceApplication.getAppContext().getString(R.string.lbl_user_login_problem_notification);
                    isValid = true;
                    break;

                case 103:
                    removeUserAccount(FieldServiceApplication.getCurrentActivity(), null);
                    message = FieldServiceApplication.getAppContext().getString(R.string.lbl_user_no_licence_mgs);
                    isValid = true;
                    break;
            }
        }

        // With no current activity the account data is still cleared, but there is no screen
        // change, no notification and no exit.
        if (FieldServiceApplication.getCurrentActivity() != null && isValid) {
            AppUtils.startNewMainActivity(FieldServiceApplication.getCurrentActivity(), PreLoginActivity.class, message);
            Intent intent = new Intent(FieldServiceApplication.getAppContext(), MainActivity.class);
            NotificationsManager.getInstance().pushNotification(FieldServiceApplication.getAppContext(), intent, MainActivity.class, new Long(0), message, message, "");

            // finishAffinity closes the task's activities and System.exit(0) then ends the
            // process, so nothing after this method returns.
            FieldServiceApplication.getCurrentActivity().finishAffinity();
            System.exit(0);
        }
    }

    /**
     * Remover cuenta de usuario en el dispositivo
     */
    public void removeUserAccount(Activity activity, AccountManagerCallback<Bundle> callBack) {
        NotificationsManager.getInstance().clearNotifications();

        // The account itself is removed only when an activity is given, and the removal is posted
        // to its UI thread. All the cleanup below runs either way, even when no account exists.
        if (getAccount() != null ) {

            if( activity != null ) {
                activity.runOnUiThread(() -> accountManager.removeAccount(getAccount(), activity, callBack, new Handler()));
            }
        }

        // resetPreferences clears every shared preference first, so these three counters are
        // written back afterwards with their starting values.
        resetPreferences();
        SharedPreferencesEditor.putInt("secondsSync", 0);
        SharedPreferencesEditor.putBoolean("isRunning", false);
        SharedPreferencesEditor.putInt("secondsSchedule", 0);

        // Stops the two alarms that setSyncSettings starts.
        AppUtils.stopSyncAlarm(FieldServiceApplication.getAppContext());
        AppUtils.stopCountAlarm(FieldServiceApplication.getAppContext());

        Intent intent = new Intent(FieldServiceApplication.getAppContext(), LocationService.class);
        FieldServiceApplication.getAppContext().stopService(intent);

        // A failure while cancelling jobs is only logged, so the availabilities and process
        // cleanup that follow still run.
        try {
            JobManager.instance().cancelAll();
        } catch (Exception ex) {
            Log.d("Exception cancel Job", String.valueOf(ex));
        }
        Availabilities.getInstance().removeAvailabilities();

        removeProcess();


    }

    /**
     * Kills background processes for the app's own package, and does nothing if no ActivityManager
     * is returned.
     */
    private void removeProcess ()
    {
        ActivityManager manager = (ActivityManager) FieldServiceApplication.getAppContext().getSystemService(Activity.ACTIVITY_SERVICE);
        if(manager != null){
            manager.killBackgroundProcesses(FieldServiceApplication.getAppContext().getPackageName());
        }
    }

    /**
     * Definir configuración de sincronización de la cuenta
     */
    public void setSyncSettings() {
        // An account must already exist, because its name builds the Android Account used to
        // register and request the sync.
        FieldServiceAccount account = getAccount();
        android.accounts.Account androidAccount = new android.accounts.Account(account.getAccountName(), "co.com.dordavel.authentication.account");
        // Clears the last-executed mark and makes the account syncable for the work-order provider
        // before any sync is requested.
        FieldSync.setLastExecuted(null);
        ContentResolver.setIsSyncable(androidAccount, "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider", 1);

        SharedPreferencesEditor.putInt("secondsSync", 0);
        SharedPreferencesEditor.putInt("secondsSchedule", 0);

        AppUtils.setupSyncAlarm(FieldServiceApplication.getAppContext());
        AppUtils.setupCountAlarm(FieldServiceApplication.getAppContext());

        // Marks the coming sync as the first one before it is requested.
        LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext()).setFirstSync(true);
        Bundle bundle = new Bundle();
        // The extras ask for a manual sync that is not retried, and sync_key is passed to
        // SyncServer alongside them.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean("sync_key", true);
        SyncServer syncServer = new SyncServer();
        syncServer.requestSync(androidAccount, "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider", bundle);
        Log.d("PRIMERA_SYNC", "sincronizando acount");

    }

    /**
     * Sets the last request date to new Date(-1), one millisecond before the epoch. It then clears
     * all shared preferences and the LastRequestPreferenceManager's own preferences.
     */
    private void resetPreferences() {
        LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext()).setLastRequestDate(new Date(-1));
        SharedPreferencesEditor.getPreferences().edit().clear().apply();
        LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext()).resetPreferences();
    }
}
