/*
 * Downloads all surveys as a JSON array and hands them to SurveyResponse for processing.
 * reloadSurvey enqueues one asynchronous Retrofit call. Each outcome (success, error status or
 * transport failure, or a synchronous exception) may record the result in the shared Library
 * record's survey flag, post a ResultBusProviderLayer tagged with this class's simple name, and
 * notify the optional listener. Unlike the additional-fields request there is no retry: every
 * failure path ends with a connection-error overlay when an activity is in the foreground.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.request;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LibraryFacade;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IResultSyncListener;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.provider.BusProvider;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.response.SurveyResponse;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.ResultBusProviderLayer;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SurveyRequest extends GeneralRequest {
    /**
     * One processor per request instance, fed only from successful responses.
     */
    private SurveyResponse surveyResponse = new SurveyResponse();
    /**
     * Optional; each use is null-checked, and it must be set before the response arrives to be
     * called.
     */
    private IResultSyncListener iResultSyncListener;
    /**
     * With false, the Library flag, bus event and listener are touched only during the first sync.
     */
    private boolean isFromLibrary;

    public SurveyRequest(boolean isFromLibrary) {
        // Resets the static base URL shared by all GeneralRequest subclasses from the stored
        // authenticator metadata URL.
        super();
        this.isFromLibrary = isFromLibrary;
    }

    public void setiResultSyncListener(IResultSyncListener iResultSyncListener) {
        this.iResultSyncListener = iResultSyncListener;
    }

    /**
     * Returns right after enqueueing; outcomes arrive through the callbacks.
     */
    public void reloadSurvey() {
        try {
            APIService mAPIServiceSurvey = getAPIService("mobv1/survey.svc/json/Survey/GetAllSurveys");
            Call<JsonArray> surveyCall = mAPIServiceSurvey.sendSurvey();
            surveyCall.enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    Library library = LibraryFacade.getInstance().get();
                    // Only a status equal to SUCCESS is treated as success; other codes, 2xx
                    // included, take the failure branch.
                    if (response.code() == ServerResponseCodes.SUCCESS) {
                        // The bus event and listener fire before processSurvey runs, so they
                        // report a successful download, not successful processing.
                        if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
                            library.setSurveySync(true);
                            LibraryFacade.getInstance().update(library);
                            BusProvider.getInstance().post(new ResultBusProviderLayer(true, SurveyRequest.class.getSimpleName()));
                            if (iResultSyncListener != null)
                                iResultSyncListener.setResult(true, SurveyRequest.class.getSimpleName());
                        }
                        // Processing runs even when the Library record was not updated, for
                        // example outside the first sync with isFromLibrary false.
                        surveyResponse.processSurvey(response.body().getAsJsonArray());
                    } else {
                        if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
                            library.setSurveySync(false);
                            LibraryFacade.getInstance().update(library);
                            BusProvider.getInstance().post(new ResultBusProviderLayer(false, SurveyRequest.class.getSimpleName()));
                            if (iResultSyncListener != null)
                                iResultSyncListener.setResult(false, SurveyRequest.class.getSimpleName());
                        }
                        // Unlike the Library updates, this overlay does not depend on
                        // isFromLibrary or the first sync.
                        if (FieldServiceApplication.getCurrentActivity() != null) {
                            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                                    .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                        }
                    }

                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    // Retrofit reports connection errors, timeouts and body conversion errors
                    // here, and they are handled the same way as an error status.
                    Library library = LibraryFacade.getInstance().get();
                    if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
                        library.setSurveySync(false);
                        LibraryFacade.getInstance().update(library);
                        BusProvider.getInstance().post(new ResultBusProviderLayer(false, SurveyRequest.class.getSimpleName()));
                        if (iResultSyncListener != null)
                            iResultSyncListener.setResult(false, SurveyRequest.class.getSimpleName());
                    }
                    if (FieldServiceApplication.getCurrentActivity() != null) {
                        NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                                .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while building the service or enqueueing reach here; those
            // inside the callbacks are raised later, outside this try.
            Library library = LibraryFacade.getInstance().get();
            if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
                library.setSurveySync(false);
                LibraryFacade.getInstance().update(library);
                BusProvider.getInstance().post(new ResultBusProviderLayer(false, SurveyRequest.class.getSimpleName()));
                if (iResultSyncListener != null)
                    iResultSyncListener.setResult(false, SurveyRequest.class.getSimpleName());
            }
            if (FieldServiceApplication.getCurrentActivity() != null) {
                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                        .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
            }
        }
    }
}
