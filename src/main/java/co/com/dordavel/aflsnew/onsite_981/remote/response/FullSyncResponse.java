/*
 * Applies the server's full-sync reply on a background thread and records whether it succeeded.
 * processResponse reads the "Entity" object inside "FullSyncronizationResult" and, driven by its
 * flags, reloads workflows, surveys, additional fields and settings. It then stores stock, vehicle
 * type, work orders and availabilities, and marks the sent locations as synced. The outcome goes
 * to shared preferences (sync_finish, sync_messagge_exception) before WorkOrders observers are
 * triggered, so observers read the final state. Delayed timer tasks post bus event 100 and upload
 * locally stored map usage records. After success or failure, another sync starts if too many
 * locations are still pending.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.response;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Attachments;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocalStorages;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Locations;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.AvailabilitySync;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.StockProductsSync;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.SyncSettingsSync;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.VehicleTypeSync;
import co.com.dordavel.aflsnew.onsite_981.log.EventLogger;
import co.com.dordavel.aflsnew.onsite_981.log.LevelLog;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.provider.BusProvider;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.remote.filerequest.FileRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.AdditionalFieldRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.SurveyRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.WorkFlowRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AddConsumptionVO;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.FullSyncVO;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FullSyncResponse {

    private static final String LOG_TAG = "FullSyncResponse";
    private LastRequestPreferenceManager lastRequestPreferenceManager = LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext());
    /**
     * Request and sync helpers are created once per handler instance and reused by each
     * processResponse call; WorkOrders is the shared singleton whose observers are notified at the
     * end.
     */
    private WorkFlowRequest workFlowRequest = new WorkFlowRequest(false);
    private SurveyRequest surveyRequest = new SurveyRequest(false);
    private AdditionalFieldRequest additionalFieldRequest = new AdditionalFieldRequest(false);
    private StockProductsSync stockProductsSync = new StockProductsSync();
    private WorkOrderResponse workOrderResponse = new WorkOrderResponse();
    private WorkOrders workOrders = WorkOrders.getInstance();
    private AvailabilitySync availabilitySync = new AvailabilitySync();
    private VehicleTypeSync vehicleTypeSync = new VehicleTypeSync();

    /**
     * Returns at once; all work runs on a new thread. The reply must contain
     * FullSyncronizationResult.Entity with the boolean keys ReloadWorkflows, ReloadSurvey and
     * ReloadFields and a WorkOrders array. A missing key throws JSONException and sends control to
     * the error branch.
     */
    public void processResponse(final JSONObject response, final FullSyncVO fullSyncVO) {

        new Thread(() -> {
            try {
                JSONObject fullSyncResult = response.getJSONObject("FullSyncronizationResult");
                JSONObject entityObject = fullSyncResult.getJSONObject("Entity");

                boolean reloadWorkFlows = entityObject.getBoolean("ReloadWorkflows");

                // The locally stored "callworkflow" flag forces a workflow reload even when the
                // server does not ask for one. It is cleared right after, so it fires for one
                // reload only.
                boolean isCallReload = SharedPreferencesEditor.getBoolean("callworkflow");

                if (reloadWorkFlows || isCallReload) {
                    workFlowRequest.reloadWorkFlow();
                    SharedPreferencesEditor.putBoolean("callworkflow", false);
                }

                boolean reloadSurvey = entityObject.getBoolean("ReloadSurvey");
                if (reloadSurvey) {
                    surveyRequest.reloadSurvey();
                }

                boolean reloadAdditionalFields = entityObject.getBoolean("ReloadFields");
                if (reloadAdditionalFields) {
                    // The attempt counter is reset before the reload starts. The additional-field
                    // request receives the same WorkOrders array that processWorkOrder consumes
                    // further down.
                    SharedPreferencesEditor.putInt("SyncAttemptsAdditionalFields", 0);
                    additionalFieldRequest.setArrayWorkOrders(entityObject.getJSONArray("WorkOrders"));
                    additionalFieldRequest.reloadField();
                }

                // On the first sync, ReloadSettings is not read and bus event 100 is posted after
                // 20 s. Otherwise ReloadSettings is saved to preferences and, when true, settings
                // are synchronized and the same delayed event is posted.
                if (AppUtils.isFirstSync()) {
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // Each Timer cancels itself inside its own task, so its thread ends
                            // after firing once.
                            timer.cancel();
                            BusProvider.getInstance().post(100);
                        }
                    };
                    timer.schedule(task, 20000);
                } else {
                    boolean reloadSettings = entityObject.getBoolean("ReloadSettings");
                    SharedPreferencesEditor.putBoolean("ReloadSettings", reloadSettings);
                    if (reloadSettings) {
                        SyncSettingsSync syncSettingsSync = new SyncSettingsSync(false, false);
                        syncSettingsSync.synchronize();
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                BusProvider.getInstance().post(100);
                            }
                        };
                        timer.schedule(task, 20000);
                    }
                }

                // Stock is saved only when its string form is a JSON array. The key must still be
                // present, because getString throws when it is absent.
                if (JSONUtils.isJSONArray(entityObject.getString("Stock"))) {
                    JSONArray responseStock = entityObject.getJSONArray("Stock");
                    stockProductsSync.saveStockDatabase(responseStock);
                }

                // optJSONObject gives null when the key is missing or is not an object, so
                // VehicleType is optional, unlike WorkOrders.
                if (entityObject.optJSONObject("VehicleType") != null) {
                    JSONObject vehicleType = entityObject.getJSONObject("VehicleType");
                    vehicleTypeSync.checkIfExist(vehicleType);
                }

                JSONArray workOrdersArray = entityObject.getJSONArray("WorkOrders");
                workOrderResponse.processWorkOrder(workOrdersArray);

                // Unsynced attachments are uploaded from here only when the server returned no
                // work orders.
                if (workOrdersArray.length() == 0) {
                    uploadAttachServer();
                }

                // A non-array Availabilities value removes stored availabilities instead of
                // leaving the old ones in place.
                if (JSONUtils.isJSONArray(entityObject.getString("Availabilities"))) {
                    JSONArray availabilities = entityObject.getJSONArray("Availabilities");
                    availabilitySync.syncAvailabilities(availabilities);
                } else {
                    availabilitySync.removeAvailabilities();
                }

                // Marks as synced the locations up to the id of the last point sent in this
                // request, taken from the request's own location list.
                Locations.getInstance().markLocationsAsSync(Locations.getIdLastPointToSync(fullSyncVO.getSyncLocations()));
                SharedPreferencesEditor.putBoolean("requireSchedule", false);

                if (response != null) {
                    EventLogger.logInJsonHttpFormat(LevelLog.LEVEL_RESPONSE,
                            "FullSync",
                            FieldServiceApplication.getContext().getString(R.string.api_workorders),
                            "Success Server Sync response", fullSyncVO.getParamsRequest(),
                            response.toString(),
                            DateUtils.convertDateToStringLocaleES(new Date()));
                }

                // The success flags are written before observers are triggered, so observers see
                // sync_finish true and an empty message.
                assignValuesSyncFinish(true, "");
                workOrders.triggerObservers(false);

                // After 10 s, every locally stored map API consumption record is wrapped as
                // {"ListMapsApiUsedLog": [...]}. Nothing is sent when the list is empty.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        List<AddConsumptionVO> localStorages = LocalStorages.getInstance().getLocalStorage();
                        JsonArray jsonArray = new JsonArray();

                        for (AddConsumptionVO data : localStorages) {
                            jsonArray.add(data.toGSON());
                        }

                        JsonObject jsonObject = new JsonObject();
                        jsonObject.add("ListMapsApiUsedLog", jsonArray);

                        if (jsonArray.size() > 0) {
                            callWsMaps(jsonObject);
                        }
                    }

                };
                timer.schedule(task, 10000);

            } catch (Exception e) {
                Log.d(LOG_TAG, String.valueOf(e));
                // Any exception above lands here, including a missing JSON key. Steps already
                // completed before the failure stay applied. The counters are reset and the
                // failure is recorded with the exception text.
                SharedPreferencesEditor.putInt("countSync", 0);
                SharedPreferencesEditor.putBoolean("requireSchedule", false);

                assignValuesSyncFinish(false, String.valueOf(e));
                workOrders.triggerObservers(false);
                if (response != null) {
                    EventLogger.logInJsonHttpFormat(LevelLog.LEVEL_ERROR,
                            "FullSync",
                            FieldServiceApplication.getContext().getString(R.string.api_workorders),
                            "Error Server Sync --> " + e,
                            fullSyncVO.getParamsRequest(),
                            response.toString(),
                            DateUtils.convertDateToStringLocaleES(new Date()));
                }
            }

            // If more than 90 locations are still pending, sync again.
            if (Locations.getInstance().getToSyncCount() > 90) {
                // The check runs after both the success path and the error path, so a reply that
                // failed to parse can still start a new sync on this thread.
                sync();
            }
        }).start();
    }

    /**
     * The unsynced list is read on the calling thread and sent from the UI thread.
     */
    private void uploadAttachServer() {

        final List listAttachments = Attachments.getInstance().listUnSynced();
        new Handler(Looper.getMainLooper()).post(() -> {
            // The attachment counter is reset on the main thread just before every unsynced file
            // is handed to a new FileRequest.
            SharedPreferencesEditor.putInt("countAttach", 0);
            FileRequest fileRequest = new FileRequest();
            fileRequest.sendAllFiles(listAttachments);
        });
    }
    /**
     * Builds a Retrofit client from the stored authenticator metadata URL and the consumption
     * endpoint path, then sends the map asynchronously. A failed call, or an exception while
     * building it, shows an alert overlay only when an activity is current.
     */
    final void callWsMaps(JsonObject map) {
        try {

            APIService apiService = RetrofitClient.getClient(SharedPreferencesEditor.getAuthenticatorMetadataUrl(), "mobv1/MapsApiUsedLog.svc/json/AddComsuption").create(APIService.class);
            Call<JsonObject> call = apiService.callRequestMaps(map);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    // Local records are deleted only when the body exists and its
                    // AddComsuptionResult flag is true. Otherwise they stay stored for the next
                    // scheduled upload.
                    if (response.body() != null && response.body().getAsJsonPrimitive("AddComsuptionResult").getAsBoolean()) {
                        LocalStorages.getInstance().deleteAllData();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (FieldServiceApplication.getCurrentActivity() != null) {
                        NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                                .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                }
            });
        } catch (Exception e) {
            if (FieldServiceApplication.getCurrentActivity() != null) {
                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                        .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
            }
        }
    }
    /**
     * Each call creates a new SyncServer and starts its sync.
     */
    public void sync() {
        SyncServer syncServer = new SyncServer();
        syncServer.sync();
    }
    /**
     * Stores the result of the last full sync. An empty message accompanies success and the
     * exception text accompanies failure.
     */
    private void assignValuesSyncFinish(boolean sync_finish, String exceptionMessage) {
        SharedPreferencesEditor.putBoolean("sync_finish", sync_finish);
        SharedPreferencesEditor.putString("sync_messagge_exception", exceptionMessage);
    }
}
