/*
 * Schedules and triggers a server sync for the work-order provider. starTimer throttles itself
 * through a timestamp kept in SharedPreferences, then arms a one-shot timer that calls sync after
 * five minutes. sync asks AppUtils to check connectivity, with this object as the listener.
 * sendResultConnection then either requests an expedited manual sync, or switches the app to
 * offline mode and alerts the user. requestSync sends the request only when
 * AppUtils.checkCountSync allows it, and uses the "countSync" preference to decide whether to
 * retry.
 */
package co.com.dordavel.aflsnew.onsite_981.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.WebViewClient;

import com.devspark.appmsg.AppMsg;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class SyncServer implements WebViewClient.VerifyConnectionListener {

    private static final String LOG_TAG = "SyncServer";
    /**
     * Minimum gap in seconds between two armed timers, compared against the saved timestamp in
     * starTimer.
     */
    private static final int TIME_SYNC = 300;
    /**
     * Delay of the one-shot timer: 300000 ms, the same five minutes as TIME_SYNC.
     */
    private static final long TIMER_TIME_SYNC = 5 * 60 * 1000;
    private static final String SYNC_SERVER = "SyncToServer";

    public void starTimer(SharedPreferences sharedPreferences) {

        // 0 means no timer was ever armed, so the throttle check is skipped. Example: a timestamp
        // saved 120 s ago gives 120 < 300 and nothing is scheduled; 300 s or more arms a new
        // timer.
        long lastDate = getValueLastime(sharedPreferences);
        Date actualDate = new Date();

        boolean canStartTimer = true;
        Log.d(LOG_TAG, "valor de la variable lastDate " + String.valueOf(lastDate));
        if (lastDate != 0) {
            Date lastDateDate = new Date(lastDate);

            Seconds seconds = Seconds.secondsBetween(new DateTime(lastDateDate.getTime()), new DateTime(actualDate.getTime()));

            canStartTimer = seconds.getSeconds() >= TIME_SYNC;

        }

        if (canStartTimer) {
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.d("Sincronizando", "SyncServer");
                    sync();
                }
            };

            // The timestamp is stored when the timer is armed, not when it fires, so the 300 s
            // window counts from scheduling.
            saveTimeLastTimer(sharedPreferences, actualDate.getTime());
            Log.d(LOG_TAG, "Lanzando el timer en a alas " + new Date());
            /* Tiempo que el timer esperará para ejecutar sync*/
            timer.schedule(timerTask, TIMER_TIME_SYNC);
        }
    }

    public void sync() {
        AppUtils.checkConnectionInternet(FieldServiceApplication.getAppContext(), this);
    }

    public void requestSync(Account account, String authority, Bundle bundle) {

        boolean canSync = AppUtils.checkCountSync();

        if (canSync) {
            try {
                Log.d("requestSync", "Sincronizando");
                ContentResolver.requestSync(account, authority, bundle);
            } catch (Exception e) {
                // When the request throws, the stored counter minus one decides whether to retry.
                // countSync 3 gives 2, which starts a new connectivity check through a fresh
                // SyncServer; 1 gives 0, which stops. The counter is then reset to 0 in both
                // cases.
                int countSyncRequest = SharedPreferencesEditor.getInt("countSync") - 1;

                if (countSyncRequest > 0) {
                    new SyncServer().sync(); // recurr
                    Log.d("requestSync countSync", String.valueOf(countSyncRequest));
                }
                SharedPreferencesEditor.putInt("countSync", 0);
            }
        }
    }

    private void saveTimeLastTimer(SharedPreferences sharedPreferences, long time) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SYNC_SERVER, time);
        editor.apply();
    }

    private long getValueLastime(SharedPreferences sharedPreferences) {
        long lastDate = sharedPreferences.getLong(SYNC_SERVER, 0);
        return lastDate;
    }

    @Override
    public void sendResultConnection(Boolean result) {
        if (result) {
            Log.d("SyncServer", "Iniciando la syncronizacion");
            AppUtils.settingsOnline();

            Bundle settingsBundle = new Bundle();
            // SyncAdapter reads "sync_key" as its force flag. Manual and expedited make the
            // platform run the sync regardless of sync settings and ahead of queued syncs.
            settingsBundle.putInt("sync_number", (new Random()).nextInt());
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            settingsBundle.putBoolean("sync_key", true);

            // Any pending sync for the provider is cancelled first, so the new request replaces it
            // rather than queueing behind it.
            ContentResolver.cancelSync(AccountsFacade.getAndroidAccount(), "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
            requestSync(AccountsFacade.getAndroidAccount(), "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider", settingsBundle);
        } else {
            AppUtils.settingsOffline();

            // The alert is shown only when an activity is in the foreground; otherwise going
            // offline is silent.
            if (FieldServiceApplication.getCurrentActivity() != null) {
                NotificationsManager.getInstance().createInAppMessageOverlay(
                        FieldServiceApplication.getCurrentActivity(),
                        FieldServiceApplication.getAppContext().getResources().getString(R.string.msg_fail_connection),
                        AppMsg.STYLE_ALERT
                );
            }
        }
    }
}
