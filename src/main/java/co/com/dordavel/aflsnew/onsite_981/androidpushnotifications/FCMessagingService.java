/*
 * Handles Firebase Cloud Messaging callbacks. A new token is saved through
 * NotificationPreferencesManager. Each data message is routed by the substrings of its "tag" entry
 * to a server sync, a survey reload, a wake-up notification, or a timed series of syncs. Every
 * sync builds a fresh SyncServer. The timed branch shares state with later messages only through
 * the "isActiveOnDemand" preference, which makes a location message arriving during an active
 * series take the skip branch.
 */
package co.com.dordavel.aflsnew.onsite_981.androidpushnotifications;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Availabilities;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.SyncSettingsSync;
import co.com.dordavel.aflsnew.onsite_981.location.service.LocationService;
import co.com.dordavel.aflsnew.onsite_981.log.DispatchLog;
import co.com.dordavel.aflsnew.onsite_981.log.LevelLog;
import co.com.dordavel.aflsnew.onsite_981.log.MessageLogger;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.request.SurveyRequest;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * Filename: FCMessagingService
 * Description: Receives the request FCMS
 */

public class FCMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCMessagingService";

    @Override
    public void onNewToken(String token) {
        // Every refreshed token overwrites the stored registration id.
        storeRegistrationId(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message without a "tag" data entry leaves myTag null and is ignored.
        String myTag = null;
        if(remoteMessage.getData().containsKey("tag")) {
            myTag = remoteMessage.getData().get("tag");
        }

        if (myTag != null) {
            // Branches are tested in order with contains, so a tag holding several actions runs
            // only the first match; for example "action:callworkflow,action:wakeup" only sets the
            // flag and syncs.
            if(myTag.contains("action:callworkflow")) {
                // The flag is written before the sync is started.
                SharedPreferencesEditor.putBoolean("callworkflow", true);
                synchronizationServer();
            }

            else if(myTag.contains("action:sync")){
                synchronizationServer();
            }else if(myTag.contains("action:settings")){
                synchronizationServer();
            }else if(myTag.contains("action:wakeup")){
                // Wake-up syncs first, then refreshes the notification, alarms and background
                // services.
                synchronizationServer();
                launchNotification();
            }else if(myTag.contains("action:location")){

                boolean isActiveOnDemand= SharedPreferencesEditor.getBoolean("isActiveOnDemand");
                // Verifica si ya existe un proceso bajo demanda o si no hay una diponibilidad activa
                if(!Availabilities.getInstance().hasAvailabilityNow() ||  isActiveOnDemand){
                    Log.d("Sin disponibilidad", "No Disponible ó en proceso bajo demanda");
                } else {
                    // Marked before scheduling so that a location message arriving during the
                    // series takes the skip branch above.
                    SharedPreferencesEditor.putBoolean("isActiveOnDemand", true);

                    final Timer timer = new Timer();
                    // First sync runs 5 s after scheduling, then every 120 s; the fifth run, at 5
                    // + 4 × 120 = 485 s, ends the series.
                    timer.schedule(new TimerTask() {
                        // count lives in this one task instance, so each new series starts from
                        // zero.
                        int count = 0;
                        @Override
                        public void run() {
                            synchronizationServer();
                            count ++;
                            // count % 5 is first zero on the fifth run; cancel stops later
                            // executions, then settings are re-synced and the flag is cleared so
                            // the next location message can start a new series.
                            if (count % 5 == 0){
                                timer.cancel();
                                restoreValuesDefault();
                                SharedPreferencesEditor.putBoolean("isActiveOnDemand", false);
                            }
                        }
                    }, 5*1000, 60*1000*2);
                }
            }else if(myTag.contains("action:reloadSurvey")){
                reloadSurvey();
            }
        }
    }
    /**
     * Method storeRegistrationId
     *
     * @return void
     * @description Method void to store the token of the instance in the preferences
     */
    private void storeRegistrationId(String token) {
        // The singleton is obtained with the application context rather than the service.
        NotificationPreferencesManager.getInstance(FieldServiceApplication.getAppContext()).setRegistrationId(token);
    }

    /**
     * Method reloadSurvey
     *
     * @return void
     * @description this method reload/force all categories and questions of the survey
     */
    public void reloadSurvey() {
        SurveyRequest surveyRequest =  new SurveyRequest(false);
        surveyRequest.reloadSurvey();
    }

    /**
     * Method synchronizationServer()
     *
     * @return void
     * @description this method synchronizes with the server
     */
    public void synchronizationServer() {
        // A new SyncServer is built on every call, including each timer tick.
        SyncServer syncServer = new SyncServer();
        syncServer.sync();
    }

    /**
     *
     * @return void
     * @description this method synchronizes the settings again to restore their values
     */
    public void restoreValuesDefault() {
        SyncSettingsSync syncSettingsSync =  new SyncSettingsSync(false,false);
        syncSettingsSync.synchronize();
    }

    /**
     * Method to create or update notification
     *
     * @return void
     * @pre none
     * @post update the notification informing the application is active and my sync
     * with server is performing.
     */
    private void launchNotification() {
        // With no stored account the whole wake-up step is skipped.
        if (!FieldServiceApplication.from(FieldServiceApplication.getAppContext()).getAccountManager().getAccounts().isEmpty()) {
            NotificationsManager.getInstance().notificationAvailibities(1000,
                    FieldServiceApplication.getContext().getString(R.string.location_notification_title),
                    FieldServiceApplication.getContext().getString(R.string.location_notification_body));
            DispatchLog.log(
                    LevelLog.LEVEL_INFO,
                    MessageLogger.VERIFIELD_COUNT,
                    FCMessagingService.class.getSimpleName(),
                    "launchNotificationBefore()",
                    new DateTime());
            // Re-arms the sync and count alarms on each wake-up.
            AppUtils.setupSyncAlarm(FieldServiceApplication.getAppContext());
            AppUtils.setupCountAlarm(FieldServiceApplication.getAppContext());

            boolean isRunning = AppUtils.isServiceRun(LocationService.class);
            // Services are fired only when LocationService is not already running.
            if (!isRunning) {
                AppUtils.fireServicesApp(FieldServiceApplication.getAppContext());
            }
        }
    }

}
