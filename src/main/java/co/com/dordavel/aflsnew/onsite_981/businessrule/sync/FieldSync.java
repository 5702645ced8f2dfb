/*
 * Runs sync passes that refresh work orders and quick answers, then broadcasts whether a refresh
 * happened and signals observers of the work orders table. execute compares the time since
 * lastSyncDate with the availability interval from SyncPreferencesManager. It refreshes only when
 * an availability is active now and that interval has passed, or when syncAll is true, and in
 * either case only when the network flag in shared preferences is true. Work orders are
 * synchronized by a direct call, while quick answers are fetched on a separate AsyncTask that
 * execute does not wait for.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Availabilities;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.preference.SyncPreferencesManager;
import co.com.dordavel.aflsnew.onsite_981.sync.Synchronizator;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * Synchronizer that refreshes work orders and quick answers once the configured
 * availability sync interval has elapsed (or when a full sync is requested).
 */
public class FieldSync extends Synchronizator {

    /**
     * 1800 seconds, that is 30 minutes.
     */
    public static final int AVAILABILITY_SYNC = 60 * 30;


    // Constant TAG for logs
    private final static String TAG = "FieldSync";
    /**
     * Used both as the broadcast action and as the key of its boolean extra.
     */
    private final static String SYNC_FINISH_ACTION = "sync_finish";

    private static FieldSync _instance;
    private WorkOrderSync workOrdersSync;
    private QuickAnswerSync quickAnswerSync;
    private SyncPreferencesManager syncPreferencesManager;
    /**
     * Held in seconds, because execute compares it with Seconds.getSeconds().
     */
    private int availabilitiesSyncInterval;
    /**
     * Start point for the interval check. It is set at construction, so the first timed refresh
     * waits a full interval unless syncAll is true.
     */
    private Date lastSyncDate;


    private FieldSync(Account account, ContentProviderClient provider, String authority) {
        super(account, provider, authority);
        this.workOrdersSync = new WorkOrderSync();
        quickAnswerSync = new QuickAnswerSync();
        syncPreferencesManager = SyncPreferencesManager
            .getInstance(FieldServiceApplication.getAppContext());
        lastSyncDate = new Date(System.currentTimeMillis());
        this.updateSyncIntervalVariables();
    }

    /**
     * Method to get an instance of the {@link FieldSync}
     * @param account An account used for the android {@link android.content.ContentResolver}
     * @param provider the content provider
     * @param authority an authority to identify the account
     * @return the single {@link FieldSync} instance
     */
    public static FieldSync getInstance(Account account, ContentProviderClient provider, String
            authority) {
        // Check if _instance is null
        if (_instance == null) {
            // Create a new instance for this class
            _instance = new FieldSync(account, provider, authority);
        }
        // The arguments are used only on the first call; later calls return the existing instance
        // and ignore them.
        return _instance;
    }


    /**
     * Stores into the static lastExcecuted field reached through FieldSync; execute calls it on
     * both success and failure.
     */
    public static void setLastExecuted(Date lastExecuted) {
        FieldSync.lastExcecuted = lastExecuted;
    }

    @Override
    protected void execute(Date lastSynchronization, Date currentSynchronization,
                           boolean syncAll) {

        try {
            boolean changes = false;
            // Rereads the interval on each pass, so a preference change takes effect on the next
            // execute.
            this.updateSyncIntervalVariables();

            AppUtils.checkMemoryStatus();

            //for generating work order sync period validation
            DateTime start = new DateTime(this.lastSyncDate.getTime());
            DateTime end = new DateTime(currentSynchronization.getTime());
            // For example, lastSyncDate 10:00:00 and currentSynchronization 10:31:00 give 1860
            // seconds, which passes an 1800-second interval.
            Seconds elapsed = Seconds.secondsBetween(start, end);

            
            // syncAll bypasses both the availability test and the time test, but the network check
            // below still applies.
            if ((Availabilities.getInstance().hasAvailabilityNow() && elapsed.getSeconds() >=
                    this.availabilitiesSyncInterval) || syncAll) {

                if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                    changes = true;
                    this.workOrdersSync.synchronize(currentSynchronization);
                    new ConsultQuickAnswersAsyncTaks().execute(this.quickAnswerSync);
                    // The next interval is measured from this moment, after the work order sync
                    // has returned, not from currentSynchronization.
                    lastSyncDate = DateTime.now().toDate();
                }

            }

            // changes is true only when the refresh branch ran; a pass that is offline or too
            // early reports false.
            Intent notifySyncFinish = new Intent(SYNC_FINISH_ACTION);
            notifySyncFinish.putExtra(SYNC_FINISH_ACTION, changes);
            FieldServiceApplication.getAppContext().sendBroadcast(notifySyncFinish);

            

            /*** Send notification to WorkOrders Table ***/
            this.notifyWorkOrdersTable();

            // Set the sync last execution time
            FieldSync.setLastExecuted(currentSynchronization);
        } catch (Exception  e) {
            // A failure still broadcasts false, notifies the table and records the execution time,
            // so listeners see a finished pass. lastSyncDate is not moved, so the next pass
            // refreshes again if the interval has already elapsed.
            Intent notifySyncFinish = new Intent(SYNC_FINISH_ACTION);
            notifySyncFinish.putExtra(SYNC_FINISH_ACTION, false);
            FieldServiceApplication.getAppContext().sendBroadcast(notifySyncFinish);

            this.notifyWorkOrdersTable();
            FieldSync.setLastExecuted(currentSynchronization);

            // Hands the exception to WorkOrderSync.resetValuesSync after the notifications have
            // been sent.
            this.workOrdersSync.resetValuesSync(e);
        }
    }

    private void updateSyncIntervalVariables() {
        this.availabilitiesSyncInterval = this.syncPreferencesManager.getAvailabilitySync();
    }

    /**
     * Signals content observers of the work orders URI; passing null as the observer excludes none
     * of them.
     */
    private void notifyWorkOrdersTable() {
        URIBuilder uriBuilder = URIBuilder.getInstance();
        Uri woUri = uriBuilder.createURI("AFLS_WORKORDERS", null);
        FieldServiceApplication.getAppContext().getContentResolver().notifyChange(woUri, null);
    }

    /**
     * Fetches quick answers off the caller's thread. The Boolean result is true when
     * getQuickAnswer threw, and onPostExecute does nothing with it beyond the superclass call.
     */
    private class ConsultQuickAnswersAsyncTaks extends AsyncTask<QuickAnswerSync, Void, Boolean> {



        @Override
        protected Boolean doInBackground(QuickAnswerSync... params) {
            Boolean taskException = false;
            try {
                // params[0] is the quickAnswerSync that execute passed in.
                params[0].getQuickAnswer();

            } catch (Exception e1) {
                e1.printStackTrace();
                taskException = true;
            }
            return taskException;
        }

        @Override
        protected void onPostExecute(Boolean taskException) {
            super.onPostExecute(taskException);
        }
    }
}
