/*
 * Downloads additional-field definitions from the server and hands the body to
 * AdditionalFieldsResponse for processing, with one automatic retry. reloadField builds a delta
 * date and enqueues an asynchronous Retrofit call. Each of the three outcome paths (success, error
 * status or transport failure, synchronous exception) may record the result on the shared Library
 * record, post a ResultBusProviderLayer on the bus and notify the optional listener. The retry
 * count lives in shared preferences under "SyncAttemptsAdditionalFields", so it persists across
 * instances and calls. Set the listener before calling reloadField, because the callbacks read the
 * field when they fire.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.request;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LibraryFacade;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IResultSyncListener;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.provider.BusProvider;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.response.AdditionalFieldsResponse;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;
import co.com.dordavel.aflsnew.onsite_981.util.ResultBusProviderLayer;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonObject;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdditionalFieldRequest extends GeneralRequest {
    /**
     * Created once per instance and reused by the retry, since reloadField runs again on this same
     * object.
     */
    private AdditionalFieldsResponse additionalFieldsResponse = new AdditionalFieldsResponse();
    /**
     * Optional; every use is null-checked, so leaving it unset only skips the direct notification
     * while the bus event still fires.
     */
    private IResultSyncListener iResultSyncListener;
    private JSONArray arrayWorkOrders;
    /**
     * Overwritten from preferences at the start of each reloadField; the callbacks compare this
     * copy, not the stored value.
     */
    private int synchronizationAttempts = 0; //First attempt
    /**
     * When true, results are written to the Library record on any sync; when false, only during
     * the first sync.
     */
    private boolean isFromLibrary;

    /**
     * Implicitly runs the no-argument GeneralRequest constructor, which overwrites the shared
     * static base URL with the stored authenticator metadata URL.
     */
    public AdditionalFieldRequest(boolean isFromLibrary) {
        this.isFromLibrary = isFromLibrary;
    }

    public void setArrayWorkOrders(JSONArray arrayWorkOrders) {
        this.arrayWorkOrders = arrayWorkOrders;
    }

    public void setiResultSyncListener(IResultSyncListener iResultSyncListener) {
        this.iResultSyncListener = iResultSyncListener;
    }

    /**
     * Asynchronous: returns right after enqueueing, and results arrive later through the callbacks
     * below.
     */
    public void reloadField() {

        LastRequestPreferenceManager lastRequestPreferenceManager = LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext());
        String dateSyncWorkOrder = "";

        // An empty date is sent on the first sync and whenever no last request date is stored;
        // otherwise the stored date is serialized by JSONUtils.
        if (AppUtils.isFirstSync()) {
            dateSyncWorkOrder = "";
        } else {
            dateSyncWorkOrder = lastRequestPreferenceManager
                    .getLastRequestDate() != null ? JSONUtils.getJsonFromDate(lastRequestPreferenceManager.getLastRequestDate()) : "";
        }

        // Worked flow: stored value 0, the first call fails, so 1 is stored and reloadField runs
        // again; that call reads 1, and if it also fails an error overlay is shown instead of a
        // third attempt. The value returns to 0 only after a successful response.
        synchronizationAttempts = SharedPreferencesEditor.getInt("SyncAttemptsAdditionalFields");
        try {
            APIService mAPIServiceAdditionFields = getAPIService("mobv1/additionalFields.svc/json/AdditionalFields/list");
            Call<JsonObject> jsonObjectCall = mAPIServiceAdditionFields.sendAdditionalField(dateSyncWorkOrder);
            jsonObjectCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    Library library = LibraryFacade.getInstance().get();
                    // Only an exact match with SUCCESS counts; any other status, other 2xx codes
                    // included, takes the failure branch with its retry.
                    if (response.code() == ServerResponseCodes.SUCCESS) {
                        // Subscribers hear of success before the body is processed, so the library
                        // flag is already true if processing then throws.
                        if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
                            library.setAdditionalFieldsSync(true);
                            LibraryFacade.getInstance().update(library);
                            BusProvider.getInstance().post(new ResultBusProviderLayer(true, AdditionalFieldRequest.class.getSimpleName()));
                            if (iResultSyncListener != null)
                                iResultSyncListener.setResult(true, AdditionalFieldRequest.class.getSimpleName());
                        }
                        // Runs whether or not the Library record was updated above.
                        additionalFieldsResponse.processAdditionalFields(response.body());
                        SharedPreferencesEditor.putInt("SyncAttemptsAdditionalFields", 0);
                    } else {
                        if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
                            library.setAdditionalFieldsSync(false);
                            LibraryFacade.getInstance().update(library);
                            BusProvider.getInstance().post(new ResultBusProviderLayer(false, AdditionalFieldRequest.class.getSimpleName()));
                            if (iResultSyncListener != null)
                                iResultSyncListener.setResult(false, AdditionalFieldRequest.class.getSimpleName());
                        }
                        // Because of the retry, the bus and listener can receive false for the
                        // first attempt and then true or false again for the second.
                        if (synchronizationAttempts == 0) {
                            SharedPreferencesEditor.putInt("SyncAttemptsAdditionalFields", 1);
                            reloadField();
                        } else {
                            // With no activity in the foreground the final failure shows nothing
                            // on screen.
                            if (FieldServiceApplication.getCurrentActivity() != null) {
                                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                                        .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Retrofit reports connection errors, timeouts and body conversion errors
                    // here; they follow the same path as an error status.
                    Library library = LibraryFacade.getInstance().get();
                    if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
                        library.setAdditionalFieldsSync(false);
                        LibraryFacade.getInstance().update(library);
                        BusProvider.getInstance().post(new ResultBusProviderLayer(false, AdditionalFieldRequest.class.getSimpleName()));
                        if (iResultSyncListener != null)
                            iResultSyncListener.setResult(false, AdditionalFieldRequest.class.getSimpleName());
                    }
                    if (synchronizationAttempts == 0) {
                        SharedPreferencesEditor.putInt("SyncAttemptsAdditionalFields", 1);
                        reloadField();
                    } else {
                        if (FieldServiceApplication.getCurrentActivity() != null) {
                            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                                    .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached only if building the service or enqueueing throws synchronously; exceptions
            // inside the callbacks occur later and are not caught here.
            Library library = LibraryFacade.getInstance().get();
            if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
                library.setAdditionalFieldsSync(false);
                LibraryFacade.getInstance().update(library);
                BusProvider.getInstance().post(new ResultBusProviderLayer(false, AdditionalFieldRequest.class.getSimpleName()));
                if (iResultSyncListener != null)
                    iResultSyncListener.setResult(false, AdditionalFieldRequest.class.getSimpleName());
            }
            if (synchronizationAttempts == 0) {
                SharedPreferencesEditor.putInt("SyncAttemptsAdditionalFields", 1);
                reloadField();
            } else {
                if (FieldServiceApplication.getCurrentActivity() != null) {
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                            .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                }
            }
        }
    }
}
