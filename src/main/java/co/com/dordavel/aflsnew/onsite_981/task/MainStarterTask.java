/*
 * Picks the first screen at startup off the main thread. doInBackground keeps the launching
 * activity and builds an intent for the pre-login screen when no account is registered, or for the
 * main drawer screen otherwise. onPostExecute then starts that intent and finishes the launching
 * activity.
 */
package co.com.dordavel.aflsnew.onsite_981.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;
import co.com.dordavel.aflsnew.onsite_981.log.EventLogger;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.PreLoginActivity;

import java.text.ParseException;

public class MainStarterTask extends AsyncTask<Activity, Boolean, Intent> {
    Activity mainAct = null;

    @Override
    protected Intent doInBackground(Activity... param) {
        mainAct = param[0];
        Context context = FieldServiceApplication.getContext();
        Intent intent = null;
        try {
            // A ParseException from the account lookup is logged and leaves the intent null.
            intent = firstActivity(context);
        } catch (ParseException e) {
            EventLogger.logError(MainStarterTask.class.getSimpleName(),
                    "doInBackground(Activity... param)", MainStarterTask.class.getSimpleName(), e);
        }
        publishProgress(true);
        return intent;
    }

    private Intent firstActivity(Context context) throws ParseException {
        Intent intent;
        FieldServiceAccountManager accountManager = FieldServiceApplication.from(context).getAccountManager();
        if (accountManager.getAccounts().isEmpty())
            intent = new Intent(context, PreLoginActivity.class);
        else
            intent = new Intent(context, DrawerMainActivity.class);
        // CLEAR_TOP removes any activities above the target when the target is already in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        if (mainAct != null) {
            mainAct.startActivity(intent);
            mainAct.finish();
        }
    }
}
