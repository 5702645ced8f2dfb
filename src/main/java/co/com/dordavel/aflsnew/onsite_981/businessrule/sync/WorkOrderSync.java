/*
 * Runs one full synchronization of local work orders with the server. It first decides whether
 * pending attachments must be uploaded, then takes up to 100 locations, gathers the orders,
 * reviews and changes to send, and posts them with Retrofit to the FullSync endpoint. The response
 * is read at two levels: the HTTP code and an inner result code. That decides whether the reply is
 * processed, the user is logged out, or a retry runs. Retries and outcome are coordinated through
 * SharedPreferences keys such as "countSync", "intentSync", "sync_finish" and "requireSchedule",
 * which are shared with SyncServer.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.androidpushnotifications.NotificationPreferencesManager;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Account.Accounts;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Attachments;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Changes;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Locations;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Reviews;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.businessrule.async.ProvidersAsync;
import co.com.dordavel.aflsnew.onsite_981.constant.AttachmentStateEnum;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.constant.WorkOrderStateEnum;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;
import co.com.dordavel.aflsnew.onsite_981.entity.Change;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.entity.Signature;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.sync.ReviewsSender;
import co.com.dordavel.aflsnew.onsite_981.facade.SignatureFacade;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IHandleResponse;
import co.com.dordavel.aflsnew.onsite_981.log.EventLogger;
import co.com.dordavel.aflsnew.onsite_981.log.LevelLog;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.object.PriorityEmun;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.provider.BusProvider;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.remote.filerequest.FileRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.response.FullSyncResponse;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.FullSyncVO;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;
import co.com.dordavel.aflsnew.onsite_981.util.ResultBusProviderLayer;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.WebViewClient;
import co.com.dordavel.aflsnew.onsite_981.util.WorkFlowUtils;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements both listener interfaces so it can receive the connectivity check started from
 * onFailure and then the result of the ProvidersAsync call that check triggers.
 */
public class WorkOrderSync implements IHandleResponse, WebViewClient.VerifyConnectionListener {

    /**
     * Set from the authenticator metadata URL each time the private synchronize runs, and reused
     * by sendResultConnection; it stays null until a request has been built.
     */
    private String url;
    private WorkOrders workOrders;
    private Reviews reviews;
    private Changes changes;
    private FullSyncResponse fullSyncResponse;
    /**
     * Replaced on every request by getWorkOrdersToSend, so it only holds the payload of the latest
     * request.
     */
    private List<JsonObject> reviewsSender;
    /**
     * HTTP code of the last response this instance received, or 0 before any; onFailure also
     * writes it into its log message.
     */
    private int responseCodeServer;
    private LastRequestPreferenceManager lastRequestPreferenceManager;
    private Accounts accounts;
    private SignatureFacade signatureFacade;
    private FileRequest fileRequest;

    /**
     * Resetting "intentSync" here gives each new instance a fresh retry count for
     * controlErrorConnectionFullSync.
     */
    public WorkOrderSync() {
        this.workOrders = WorkOrders.getInstance();
        this.reviews = Reviews.getInstance();
        this.changes = Changes.getInstance();
        this.fullSyncResponse = new FullSyncResponse();
        this.reviewsSender = new LinkedList<>();
        this.lastRequestPreferenceManager = LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext());
        this.accounts = new Accounts();
        this.signatureFacade = new SignatureFacade();
        this.fileRequest = new FileRequest();
        SharedPreferencesEditor.putInt("intentSync", 0);
    }

    /**
     * Entry point that chooses between uploading attachments and sending work orders. With
     * unsynced attachments and "countAttach" below 3, only the upload starts, and work orders are
     * not sent in this call. Otherwise the data is sent.
     */
    public void synchronize(Date dateLastFullSync) {
        int attachmentCountUpdate = SharedPreferencesEditor.getInt("countAttach");
        /** Se verifica si hay algún proceso de upload pendiente */
        List<Attachment> attachmentProcesUpload = Attachments.getInstance().listProccessUpload();

        // Once "countAttach" reaches 3, in-process uploads are given up on for this run. For
        // example, a value of 3 with two attachments stuck in process sets both back to
        // Unsynchronized and then sends the work orders without uploading.
        if (attachmentCountUpdate >= 3) {
            /** Se setea la sincronizacion en cero para poder actualizar**/
            for (Attachment attachment : attachmentProcesUpload) {
                // Persisting the state change puts the attachment back among the unsynced ones
                // instead of leaving it marked as uploading.
                attachment.setSynchronize(AttachmentStateEnum.Unsynchronized);
                Attachments.getInstance().update(attachment);
            }
            /** sincronizamos los datos y olvidamos la subida de los adjuntos**/
            sendDataWorkOrders(dateLastFullSync);
        } else {
            /** validamos que existan adjuntos por cargar**/
            List<Attachment> attachmentListUploadTemporal = Attachments.getInstance().listUnSynced();
            if (!attachmentListUploadTemporal.isEmpty()) {
                /** Subimos la información al servidor**/
                uploadAttachServer(attachmentListUploadTemporal);
            } else {
                /** Si no hay archivos temporales verificamos que no haya unos en procceso de sincronizacion**/
                if (attachmentProcesUpload.isEmpty()) {
                    sendDataWorkOrders(dateLastFullSync);
                } else {
                    // Attachments are still in process here, so "countSync" is cleared before
                    // sending; this keeps onResponse from discarding the reply and re-running the
                    // sync.
                    SharedPreferencesEditor.putInt("countSync", 0);
                    sendDataWorkOrders(dateLastFullSync);
                }
            }
        }
    }

    private void uploadAttachServer(List<Attachment> attachmentsUpload) {
        // Posted to the main looper so the observers and the file sending start on the UI thread.
        // Observers are flagged as syncing before the files go out.
        new Handler(Looper.getMainLooper()).post(() -> {
            workOrders.triggerObservers(true);
            fileRequest.sendAllFiles(attachmentsUpload);
        });
    }

    /**
     * Envía datos de los WorkOrders (Ordenes de trabajo) y Tasks(Actividades)
     *
     * @param dateLastFullSync último pull
     */
    private void sendDataWorkOrders(Date dateLastFullSync) {
        // Locations are sent in batches of at most 100 from offset 0. For example, 250 pending
        // locations send getToSync(0, 100), and the rest are left for later runs.
        int totalLocationToSync = Locations.getInstance().getToSyncCount();
        Log.d("totalLocationToSync", String.valueOf(totalLocationToSync));
        if (totalLocationToSync == 0) {
            // With no locations pending, the request is still sent with an empty list, so orders
            // sync regardless.
            synchronize(dateLastFullSync, new LinkedList<>());
        } else {
            int limit = 100;

            if (totalLocationToSync > limit) {
                totalLocationToSync = limit;
            }

            synchronize(dateLastFullSync,
                    Locations.getInstance().getToSync(0, totalLocationToSync));
        }
    }

    /**
     * Método que obtiene la fecha de la última sincronización realizada.
     * @return la fecha en formato JSON, o vacío si es la primera sincronización o no hay fecha
     */
    private String getLastRequestDate() {
        // Returns an empty string on the first sync or when no date is stored; otherwise it
        // returns the stored date in JSON date format. onResponse refreshes the stored date from
        // the server's "LastRequest" field.
        return (lastRequestPreferenceManager.getFirstSync()
                || lastRequestPreferenceManager.getLastRequestDate() == null
                ? "" : JSONUtils.getJsonFromDate(lastRequestPreferenceManager.getLastRequestDate()));
    }

    /**
     * Shows the message on the UI thread, then after 3000 ms removes the account and exits the
     * app. Without a current activity, only "requireSchedule" is cleared and nothing is removed.
     */
    private void removeUserAccount(final String messaging) {
        SharedPreferencesEditor.putBoolean("requireSchedule", false);

        if (FieldServiceApplication.getCurrentActivity() != null) {
            final Activity a = FieldServiceApplication.getCurrentActivity();
            a.runOnUiThread(() -> NotificationsManager.getInstance().createInAppMessageOverlay(a, messaging, AppMsg.STYLE_ALERT));

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, not the UI thread.
                    Accounts.getInstance().removeUserAccount(a, result -> AppUtils.finishAndExit());
                }
            };

            new Timer().schedule(task, 3000);
        }
    }

    /**
     * Builds and sends the FullSync request. Observers are flagged first, then the payload is
     * gathered, signature uploads are started, "time_request" is stamped, and the call is enqueued
     * asynchronously.
     */
    private void synchronize(Date date, List<JsonObject> locationsToSync) {

        workOrders.triggerObservers(true);

        String UrlAPI_FullSync = "mobv1/workorders.svc/json/FullSync";

        url = SharedPreferencesEditor.getAuthenticatorMetadataUrl();
        Retrofit retrofit = RetrofitClient.getClient(url, UrlAPI_FullSync);
        APIService api_FullSync = retrofit.create(APIService.class);
        // Besides building the payload, this also posts notifications for today's open emergency
        // orders.
        reviewsSender = getWorkOrdersToSend();
        // Signature uploads run on their own threads and are not awaited before the request is
        // sent.
        sendSignatureAsync();

        String lastRequestDate = getLastRequestDate();
        // Records when the request was built, formatted with the Spanish-locale date helper.
        SharedPreferencesEditor.putString("time_request",DateUtils.convertDateToStringLocaleES(new Date()));

        // The date argument is the last full pull converted to JSON date format, and
        // lastRequestDate is sent separately. The payload also carries the credentials, push
        // registration id, platform "Android" and the location batch.
        final FullSyncVO fullSyncVO = new FullSyncVO(AccountsFacade.geAuthType(), reviewsSender,
                AccountsFacade.getUserAccount().getSpecialistName(), JSONUtils.getJsonFromDate(date),
                AccountsFacade.getUserAccount().getUserName(), AccountsFacade.getUserAccount().getPassword(),
                NotificationPreferencesManager.getInstance(FieldServiceApplication.getAppContext()).getRegistrationId(),
                "Android", true, locationsToSync, lastRequestDate);

        Log.d("DebeSincronizar", "lanzaObserver");

        api_FullSync.sendFullSync(fullSyncVO.getMap()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The stored count is decremented locally. If the result is still above 0, the
                // reply is discarded and a fresh SyncServer sync starts. For example, a stored 2
                // gives 1, so it re-syncs; a stored 1 gives 0, so the reply is processed.
                int countSync = SharedPreferencesEditor.getCountSync();
                countSync = countSync - 1;
                Log.d("Response", "Sincroniza");

                if (countSync > 0) {
                    SharedPreferencesEditor.putInt("countSync", 0);
                    SyncServer syncServer = new SyncServer();
                    syncServer.sync();
                } else {
                    SharedPreferencesEditor.putInt("countSync", 0);
                    JsonObject o;
                    JsonParser jsonParser;
                    try {
                        // Only the HTTP code equal to ServerResponseCodes.SUCCESS leads to parsing
                        // the body; any other code goes to the else branch.
                        responseCodeServer = response.code();
                        if (responseCodeServer == ServerResponseCodes.SUCCESS) {
                            // "sync_finish" is set to true as soon as the HTTP code succeeds,
                            // before the inner code is known. The default case below overwrites it
                            // with false.
                            assignValuesSyncFinish(true, "");
                            jsonParser = new JsonParser();
                            // The Gson body is serialized and reparsed into an org.json JSONObject
                            // so the nested fields can be read. A null body or malformed JSON
                            // throws here and reaches the catch block.
                            o = jsonParser.parse(response.body().toString()).getAsJsonObject();
                            JSONObject jsonResponse = new JSONObject(o.toString());

                            // The last sync date is set for any inner result code, as long as
                            // parsing succeeded.
                            EventLogger.lastSyncDate = DateTime.now().toDate();

                            int fullSyncResponseCode = jsonResponse.getJSONObject("FullSyncronizationResult").getInt("Code");

                            // The server's LastRequest is stored whatever the inner code is,
                            // provided it is not JSON null. It becomes the lastRequestDate of the
                            // next request.
                            if (!jsonResponse.getJSONObject("FullSyncronizationResult").isNull("LastRequest")) {
                                 Date lastRequest = JSONUtils.getDateFromJson(jsonResponse.getJSONObject("FullSyncronizationResult").getString("LastRequest"));
                                 lastRequestPreferenceManager.setLastRequestDate(lastRequest);
                             }

                            // Inner result codes are handled as follows: 200 processes the reply,
                            // 101 and 103 log and remove the account with different messages, and
                            // every other value is treated as a failure.
                            switch (fullSyncResponseCode) {
                                case 200:
                                    fullSyncResponse.processResponse(jsonResponse, fullSyncVO);
                                    break;
                                case 101:
                                    EventLogger.logInJsonHttpFormat(LevelLog.LEVEL_ERROR, "FullSync",
                                            FieldServiceApplication.getContext().getString(R.string.api_workorders),
                                            "Error Server Sync Code: " + String.valueOf(fullSyncResponseCode),
                                            fullSyncVO.getParamsRequest().toString(), jsonResponse.toString(), DateUtils.convertDateToStringLocaleES(new Date()));
                                    // The alert text comes from the current activity's resources;
                                    // account removal follows three seconds later.
                                    removeUserAccount(FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.lbl_inactive));
                                    break;
                                case 103:
                                    EventLogger.logInJsonHttpFormat(LevelLog.LEVEL_ERROR, "FullSync",
                                            FieldServiceApplication.getContext().getString(R.string.api_workorders),
                                            "Error Server Sync Code: " + String.valueOf(fullSyncResponseCode),
                                            fullSyncVO.getParamsRequest().toString(), jsonResponse.toString(), DateUtils.convertDateToStringLocaleES(new Date()));
                                    removeUserAccount(FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.lbl_user_no_licence));
                                    break;
                                default:
                                    // Records the failure with the inner code, for example
                                    // "Respuesta del servidor: 500". It then stops scheduling,
                                    // clears "countSync", releases observers and passes the code
                                    // to handleAccountError. No retry is started on this path.
                                    assignValuesSyncFinish(false, "Respuesta del servidor: " + fullSyncResponseCode);
                                    SharedPreferencesEditor.putBoolean("requireSchedule", false);
                                    SharedPreferencesEditor.putInt("countSync", 0);
                                    workOrders.triggerObservers(false);
                                    accounts.handleAccountError(fullSyncResponseCode);
                                    EventLogger.logInJsonHttpFormat(LevelLog.LEVEL_ERROR, "FullSync",
                                            FieldServiceApplication.getContext().getString(R.string.api_workorders),
                                            "Error Server sync response CODE: " + fullSyncResponseCode,
                                            fullSyncVO.getParamsRequest().toString(), jsonResponse.toString(), DateUtils.convertDateToStringLocaleES(new Date()));
                                    break;
                            }
                        } else // diferente de 200
                        {
                            // A non-success HTTP code is recorded and logged, then handed to the
                            // retry logic.
                            assignValuesSyncFinish(false, "Respuesta del servidor: " + responseCodeServer);
                            EventLogger.logInJsonHttpFormat(LevelLog.LEVEL_ERROR, "FullSync",
                                    FieldServiceApplication.getContext().getString(R.string.api_workorders),
                                    "Error Server sync Code: " + String.valueOf(responseCodeServer),
                                    fullSyncVO.getParamsRequest(), String.valueOf(responseCodeServer), DateUtils.convertDateToStringLocaleES(new Date()));

                            controlErrorConnectionFullSync();
                        }
                    } catch (Exception ex) {
                        // Any exception while reading the body, such as a missing
                        // "FullSyncronizationResult", follows the same failure and retry path as a
                        // bad HTTP code.
                        assignValuesSyncFinish(false, "Excepción " + ex);
                        EventLogger.logInJsonHttpFormat(LevelLog.LEVEL_ERROR, "FullSync",
                                FieldServiceApplication.getContext().getString(R.string.api_workorders),
                                "Error Server sync Code: " + String.valueOf(responseCodeServer),
                                fullSyncVO.getParamsRequest(), String.valueOf(ex), DateUtils.convertDateToStringLocaleES(new Date()));
                        controlErrorConnectionFullSync();
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport-level failure. A timeout, unknown host or ConnectException cause
                // starts a connectivity check that reports back to sendResultConnection. A plain
                // SocketException only shows a snackbar. Other failures do neither.
                assignValuesSyncFinish(false, "Excepción " + t.toString());

                if (t instanceof SocketTimeoutException || t instanceof UnknownHostException || t.getCause() != null && t.getCause() instanceof ConnectException)
                    AppUtils.checkConnectionInternet(FieldServiceApplication.getAppContext(), WorkOrderSync.this);
                else if (t instanceof SocketException) {
                    AppUtils.showSnackBar(FieldServiceApplication.getAppContext().getResources().getString(R.string.msg_error_connection_server));
                }

                // Posts a failed result on the event bus, tagged with this class's simple name,
                // before the retry logic runs.
                BusProvider.getInstance().post(new ResultBusProviderLayer(false, WorkOrderSync.class.getSimpleName()));

                controlErrorConnectionFullSync();
                EventLogger.logInJsonHttpFormat(LevelLog.LEVEL_ERROR, "FullSync",
                        FieldServiceApplication.getContext().getString(R.string.api_workorders),
                        "Error Server sync Code: " + String.valueOf(responseCodeServer),
                        fullSyncVO.getParamsRequest(), t.toString(), DateUtils.convertDateToStringLocaleES(new Date()));
            }
        });
    }

    /**
     * Stores the outcome flag and message for other screens to read; on success the message is an
     * empty string.
     */
    private void assignValuesSyncFinish(boolean valueFinish, String messageExcept) {
        SharedPreferencesEditor.putBoolean("sync_finish", valueFinish);
        SharedPreferencesEditor.putString("sync_messagge_exception", messageExcept);
    }

    /**
     * Shared retry control. It clears "countSync", increments "intentSync" and releases observers.
     * Starting from 0, the first and second failures retry through sync(). The third failure
     * reaches 3, resets the counter to 0, stops scheduling and shows the server error instead.
     */
    private void controlErrorConnectionFullSync() {
        Log.d("OnFailure", "Sincroniza");

        Activity activity = null;
        if (FieldServiceApplication.getCurrentActivity() != null) {
            activity = FieldServiceApplication.getCurrentActivity();
        }

        // Copied into a final local so the UI-thread lambdas can capture it; it stays null when no
        // activity is showing, and then no message is displayed.
        final Activity a = activity;

        SharedPreferencesEditor.putInt("countSync", 0);
        int intentSync = SharedPreferencesEditor.getInt("intentSync");
        intentSync = intentSync + 1;

        SharedPreferencesEditor.putInt("intentSync", intentSync);

        workOrders.triggerObservers(false);

        if (intentSync > 2) {
            SharedPreferencesEditor.putInt("intentSync", 0);
            SharedPreferencesEditor.putBoolean("requireSchedule", false);

            if (a != null) {
                a.runOnUiThread(() -> NotificationsManager.getInstance()
                        .createInAppMessageOverlay(a, a.getResources().getString(R.string.messageErrorServer), AppMsg.STYLE_ALERT));
            }
        } else {

            if (a != null) {
                a.runOnUiThread(() ->
                        NotificationsManager.getInstance().createInAppMessageOverlay(a, a.getResources().getString(R.string.message_time_out), AppMsg.STYLE_ALERT));
            }

            // The retry goes through sync(), which starts a new SyncServer sync rather than
            // calling synchronize directly.
            sync();
        }
    }

    /**
     * Public reset for callers that hit an exception. It clears the sync and retry counters,
     * records the exception as the failure message, stops scheduling and shows the server error
     * overlay.
     */
    public void resetValuesSync(Exception ex) {
        workOrders.triggerObservers(false);
        SharedPreferencesEditor.putInt("countSync", 0);
        assignValuesSyncFinish(false, "Excepción " + ex);
        SharedPreferencesEditor.putInt("intentSync", 0);
        SharedPreferencesEditor.putBoolean("requireSchedule", false);
        if (FieldServiceApplication.getCurrentActivity() != null) {
            FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> NotificationsManager.getInstance()
                    .createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(),
                            FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.messageErrorServer),
                            AppMsg.STYLE_ALERT));
        }
    }

    /**
     * Enviar las firmas en segundo plano
     */
    private void sendSignatureAsync() {
        // Each unsynced signature starts its upload on a separate thread. It is then immediately
        // marked with sync 1, object type "workorder" and its file, and persisted, without waiting
        // for the upload result.
        List<Signature> signatures = signatureFacade.listUnSync();
        for (Signature signature : signatures) {
            uploadSignatureServer(signature);
            signature.setSync(1);
            signature.setObjectType("workorder");
            signature.setFile(new File(signature.getPath()));
            signatureFacade.update(signature);
        }
    }

    /**
     * Subir la firma al servidor
     *
     * @param signature firma a subir
     */
    private void uploadSignatureServer(final Signature signature) {
        // One thread per signature; upload exceptions are only printed, so a failed upload leaves
        // no trace in the stored state.
        new Thread(() -> {
            try {
                fileRequest.sendSignature(signature);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Método que obtiene las ordenes y cambios locales
     * para ser enviados al servidor en el FullSync
     *
     * @return una lista de objetos JsonObject.
     */
    private List<JsonObject> getWorkOrdersToSend() {
        // This local list shadows the field; this.workOrders is the singleton repository.
        List<WorkOrder> workOrders = new ArrayList<>();
        List<Change> changesList = new ArrayList<>();
        List<JsonObject> workOrdersJSON = new LinkedList<>();

        // Se cargan las ordenes
        workOrders.addAll(this.workOrders
                .getWorkOrdersByState(FieldServiceApplication.getAppContext().getString(R.string.open)));
        workOrders.addAll(this.workOrders
                .getWorkOrdersByState(FieldServiceApplication.getAppContext()
                        .getString(R.string.in_process)));

        workOrders.addAll(this.workOrders
                .getWorkOrdersByState(FieldServiceApplication.getAppContext().getString(R.string.closed)));

        workOrders.addAll(this.workOrders
                .getWorkOrdersByState(FieldServiceApplication.getAppContext().getString(R.string.cancel)));

        workOrders.addAll(this.workOrders.getAllOrderByTask());

        for (WorkOrder order : workOrders) {
            ReviewsSender reviewSender = new ReviewsSender();
            List<Review> reviewsByOrder = this.reviews.list(order.getId(),
                    Reviews.getType(order.getClass()), 0);
            for (Review review : reviewsByOrder) {
                changesList.addAll(this.changes.list(review.getId()));
            }

            // An order is sent only if it has reviews (listed with the 0 argument) or is not in
            // the Synchronized state. A synced order with no reviews is skipped.
            if (reviewsByOrder.size() > 0 || order.getSync() != WorkOrderStateEnum.Synchronized) {
                reviewSender.setWorkOrder(order);
                reviewSender.addReviews(reviewsByOrder);
                reviewSender.addChanges(changesList);
                workOrdersJSON.add(reviewSender.toGSON());
            }
            // obteniendo las ordenes abiertas con prioridad de emergencia y la fecha tentativa para el día actual
            if (WorkFlowUtils.validateStateOrderOpen(order.getState().getName())) {
                if ((order.getPriority() == PriorityEmun.PRIORITY_EMERGENCY.getLevelCode() || order.getIsEmergency() == PriorityEmun.PRIORITY_EMERGENCY.getLevelCode()) && orderIsForToday(order)) {
                    Intent intent = new Intent(FieldServiceApplication.getAppContext(), DrawerMainActivity.class);

                    // The order id travels as the "ID" extra, so DrawerMainActivity receives which
                    // order the notification refers to.
                    intent.putExtra("ID", order.getId());

                    NotificationsManager.getInstance().pushNotificationEmergencyPriority
                            (FieldServiceApplication.getAppContext(), intent, DrawerMainActivity.class,
                                    order.getId(), FieldServiceApplication.getAppContext()
                                            .getString(R.string.new_emergency_notification_title_label) + " #" + order.getTicketID(),
                                    getDateOrderFormatter(order), order.getAddress(), true);
                    // Each emergency notification is followed by a reset of the shared
                    // notification counters.
                    SettingNotification();
                }
            }
        }
        return workOrdersJSON;
    }

    /**
     * get Date of order formatter to show in notification
     *
     * @param order order to send to notification
     * @return a String with the date of the order with format
     */
    private String getDateOrderFormatter(WorkOrder order) {

        // The pattern is identical for Spanish, English and any other language, including the
        // literal "de" words. Only day and month names change with the locale; any language that
        // matches neither string falls back to Portuguese.
        String currentLenguage = AppUtils.getCurrentLenguage();

        SimpleDateFormat dateFormat;

        if (currentLenguage.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.espanish))) {
            dateFormat = new SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy h:mm:ss", new Locale("es", "ES"));
        } else if (currentLenguage.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.english))) {
            dateFormat = new SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy h:mm:ss", new Locale("en", "EN"));
        } else {
            dateFormat = new SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy h:mm:ss", new Locale("pt", "PT"));
        }

        return dateFormat.format(order.getTentativeAttentionStartDate());

    }

    /**
     * setting at default the notification
     */
    private void SettingNotification() {
        // Resets the singleton's public notification state: id to -1, message count to 0, and a
        // new empty message list.
        NotificationsManager.getInstance().notificationID = -1;

        NotificationsManager.getInstance().numMessages = 0;

        NotificationsManager.getInstance().messages = new LinkedList<>();

    }

    /**
     * Today spans 00:00:00 to 23:59:59 in the device time zone. Milliseconds are not cleared, so
     * both bounds keep the current millisecond. Because before and after are strict, a date
     * exactly on a bound is not counted as today.
     */
    private boolean orderIsForToday(WorkOrder order) {
        Boolean isOrderForToday = false;

        Date startOfToday;

        Calendar cal = Calendar.getInstance(); 	// creates calendar
        cal.setTime(new Date());

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        startOfToday = cal.getTime();

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);

        Date endOfToday = cal.getTime();

        isOrderForToday = startOfToday.before(order.getTentativeAttentionStartDate()) && endOfToday.after(order.getTentativeAttentionStartDate());

        return isOrderForToday;
    }

    /**
     * Realiza la sincronización contra el servidor
     */
    public void sync() {
        // Delegates to a new SyncServer; this is also how controlErrorConnectionFullSync retries.
        Log.d("Sincronizando", "WorkOrderSync");
        SyncServer syncServer = new SyncServer();
        syncServer.sync();
    }

    @Override
    public void sendResultConnection(Boolean result) {
        if (result) {
            AppUtils.settingsOnline();
            ProvidersAsync providersAsync = new ProvidersAsync(url, FieldServiceApplication.getAppContext());
            providersAsync.setListener(this);
            providersAsync.execute();

        } else {
            AppUtils.settingsOffline();
        }
    }

    @Override
    public void ResponseSuccess(Object result) {
        // The ProvidersAsync result is ignored; a successful check only shows the msg_error_isp
        // message.
        AppUtils.showSnackBar(FieldServiceApplication.getAppContext().getResources().getString(R.string.msg_error_isp));
    }

    @Override
    public void ResponseError(Exception exception) {
        // A failed ProvidersAsync check shows the server-connection error message.
        AppUtils.showSnackBar(FieldServiceApplication.getAppContext().getResources().getString(R.string.msg_error_connection_server));
    }
}
