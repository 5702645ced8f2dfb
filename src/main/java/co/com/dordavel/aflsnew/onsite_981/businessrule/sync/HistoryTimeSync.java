/*
 * Fetches the add-time history of one work order and hands the parsed entries to a Listener.
 * doInBackground enqueues a Retrofit call and returns at once. On an HTTP 200 reply, the callback
 * turns each array element into an AddTime through getListHistory, which reformats its date and
 * appends it to listTimeHistory, then passes that list to the listener. Any other status, a
 * transport failure or an exception while building the call shows an alert overlay when an
 * activity is current, and does not call the listener.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.sync;

import android.os.AsyncTask;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.AddTime;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HistoryTimeSync extends AsyncTask<AddTime, Void, Void> {

    private final String LOG_TAG = "HistoryTimeSync";
    private String idWorkOrder;
    private Listener listener;
    /**
     * Filled by getListHistory and never cleared, so each call appends to the entries already
     * held; the listener receives this same list object.
     */
    private ArrayList<AddTime> listTimeHistory = new ArrayList<AddTime>();

    /**
     * Receives the parsed history; it is called only after a 200 reply.
     */
    public interface Listener {
        void getHistoryTime(ArrayList<AddTime> event);
    }

    public HistoryTimeSync(Listener listener, String idWorkOrder) {
        this.idWorkOrder = idWorkOrder;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(AddTime... params) {


        try {
            final String AUTHENTICATION_METADATA_BASE_URL =  SharedPreferencesEditor.getAuthenticatorMetadataUrl();
            // Path template with an {idWorkOrder} placeholder; the id is passed as the argument to
            // callHistoryTime.
            final String urlWS = "mobv1/workorders.svc/json/workorder/{idWorkOrder}/addtime/history/list";

            Retrofit retrofit = RetrofitClient.getClient(AUTHENTICATION_METADATA_BASE_URL, urlWS);
            APIService service = retrofit.create(APIService.class);

            Call<JsonArray> call = service.callHistoryTime(idWorkOrder);
            call.enqueue(new Callback<JsonArray>() {

                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    if (response.code() == ServerResponseCodes.SUCCESS) {
                        // Each Gson element is turned back into its JSON text so that
                        // getListHistory can parse it again with org.json.
                        ArrayList<String> tempList = new ArrayList<>();
                        // A null body leaves tempList empty, and the listener is still called with
                        // whatever listTimeHistory already holds.
                        if (response.body() != null) {

                            for (int i = 0; i < response.body().size(); i++) {
                                tempList.add((response.body().get(i).toString()));
                            }
                        }

                        getListHistory(tempList);
                        listener.getHistoryTime(listTimeHistory);
                    } else {
                        // A non-200 reply shows the alert without calling the listener, so a
                        // caller waiting on it gets no answer.
                        if (FieldServiceApplication.getCurrentActivity() != null) {
                            String str = FieldServiceApplication
                                    .getCurrentActivity()
                                    .getResources()
                                    .getString(R.string.error_connection_server);
                            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), str,
                                    com.devspark.appmsg.AppMsg.STYLE_ALERT);
                        }
                    }
                }

                // A transport failure shows the same alert and does not call the listener.
                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {

                    if (FieldServiceApplication.getCurrentActivity() != null) {
                        String str = FieldServiceApplication
                                .getCurrentActivity()
                                .getResources()
                                .getString(R.string.error_connection_server);
                        NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), str,
                                com.devspark.appmsg.AppMsg.STYLE_ALERT);
                    }
                }
            });
        } catch (Exception e) {
            // Covers errors while creating the client or enqueuing. The alert is posted to the UI
            // thread because doInBackground runs on a background thread.
            if (FieldServiceApplication.getCurrentActivity() != null) {
                FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> {
                    String str = FieldServiceApplication
                            .getCurrentActivity()
                            .getResources()
                            .getString(R.string.error_connection_server);

                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), str,
                            com.devspark.appmsg.AppMsg.STYLE_ALERT);

                });
            }
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * For each JSON string, builds an AddTime, rewrites its date for display and appends it to
     * listTimeHistory. Parse and conversion errors are only printed, so the loop goes on; retVal
     * stays null when parsing fails.
     */
    public void getListHistory(List<String> jsonStrings) {
        for (String rawData : jsonStrings) {
            JSONObject retVal = null;
            try {
                retVal = new JSONObject(rawData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            AddTime addTime = new AddTime();
            try {
                addTime.convertFrom(retVal);
            } catch (ServerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // getDateFromJson reads the server's date text back into a Date before it is
            // formatted.
            Date placedDate = JSONUtils.getDateFromJson(addTime.getDate());
            // Uses a 12-hour clock with an AM/PM marker in the US locale; for example, 14:05 is
            // written as 02:05 PM after the date part.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.US);
            // Overwrites the raw server date on the entry with the display text.
            addTime.setDate(dateFormat.format(placedDate));
            listTimeHistory.add(addTime);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

    }

}
