/*
 * Asks the server to add minutes to a work order for a specialist and reports the outcome to an
 * IHandleResponse listener. The constructor fixes the work order id, the minutes and the
 * specialist. doInBackground builds a JSON body from them and enqueues the Retrofit call, so the
 * task finishes before any reply arrives. Success passes the response body to ResponseSuccess. An
 * HTTP error, a network failure or an exception while building the call goes to ResponseError and,
 * when an activity is current, also shows an alert overlay. setListener must be called before
 * execute, because every outcome calls the listener.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.sync;

import android.os.AsyncTask;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.AddTimeRequest;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IHandleResponse;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AddTimeSync extends AsyncTask<AddTimeRequest, Void, Void> {

    /**
     * Read inside the Retrofit callbacks, which can run after doInBackground has returned.
     */
    private IHandleResponse listener;
    private Long idWorkOrder;
    private int minutes;
    private String specialist;

    public IHandleResponse getListener() {
        return listener;
    }

    public void setListener(IHandleResponse listener) {
        this.listener = listener;
    }


    public AddTimeSync(Long idWorkOrder, int minutes, String specialist) {
        this.idWorkOrder = idWorkOrder;
        this.minutes = minutes;
        this.specialist = specialist;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(AddTimeRequest... params) {

        try {
            // The base URL is read from shared preferences on each run, so a changed server
            // setting applies to the next task.
            final String AUTHENTICATION_METADATA_BASE_URL = SharedPreferencesEditor.getAuthenticatorMetadataUrl();
            final String urlWS = "mobv1/workorders.svc/json/requestTime";

            Retrofit retrofit = RetrofitClient.getClient(AUTHENTICATION_METADATA_BASE_URL, urlWS);
            APIService service = retrofit.create(APIService.class);

            // Body fields: id is the work order id, addMinutes the minutes to add, specialist the
            // specialist, and defaultAuth the value of AccountsFacade.geAuthType(). For example,
            // id 42 and minutes 30 give {"id":42,"addMinutes":30,...}.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id", idWorkOrder);
            jsonObject.addProperty("addMinutes", minutes);
            jsonObject.addProperty("specialist", specialist);
            jsonObject.addProperty("defaultAuth", AccountsFacade.geAuthType());
            Call<JsonObject> call= service.requestTime(
                    jsonObject);
            // enqueue returns at once, so doInBackground returns null and onPostExecute runs
            // without knowing the server's answer.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Only HTTP 200 counts as success. Any other code calls ResponseError on the
                    // listener and shows an alert.
                    if (response.code() == ServerResponseCodes.SUCCESS) {
                        listener.ResponseSuccess(response.body());
                    }else {
                        // The error carries the status; a 500 reply, for example, reports "HTTP
                        // 500".
                        listener.ResponseError(new Exception("HTTP " + response.code()));
                        // The alert is skipped when no activity is current, but the listener is
                        // still told.
                        if (FieldServiceApplication.getCurrentActivity() != null) {
                            FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> {
                                String str = FieldServiceApplication
                                        .getCurrentActivity()
                                        .getResources()
                                        .getString(R.string.error_connection_server);

                                NotificationsManager.getInstance().createInAppMessageOverlay( FieldServiceApplication.getCurrentActivity(), str,
                                        com.devspark.appmsg.AppMsg.STYLE_ALERT);

                            });
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Wraps the transport Throwable as the cause of a new Exception, because
                    // ResponseError takes an Exception.
                    listener.ResponseError(new Exception(t));
                    if (FieldServiceApplication.getCurrentActivity() != null) {
                        FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> {
                            String str = FieldServiceApplication
                                    .getCurrentActivity()
                                    .getResources()
                                    .getString(R.string.error_connection_server);

                            NotificationsManager.getInstance().createInAppMessageOverlay( FieldServiceApplication.getCurrentActivity(), str,
                                    com.devspark.appmsg.AppMsg.STYLE_ALERT);

                        });
                    }
                }
            });
        }catch (Exception e){
            // Reached when building the client or enqueuing throws. Here the alert is posted
            // before the listener hears of the error, which is the reverse of the order in the
            // callbacks.
            if (FieldServiceApplication.getCurrentActivity() != null) {
                FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> {
                    String str = FieldServiceApplication
                            .getCurrentActivity()
                            .getResources()
                            .getString(R.string.error_connection_server);

                    NotificationsManager.getInstance().createInAppMessageOverlay( FieldServiceApplication.getCurrentActivity(), str,
                            com.devspark.appmsg.AppMsg.STYLE_ALERT);

                });
            }
            listener.ResponseError(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

}
