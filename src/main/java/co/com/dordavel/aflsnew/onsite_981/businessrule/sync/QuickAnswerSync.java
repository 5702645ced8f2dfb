/*
 * Downloads the quick-answer list from the server and stores each entry through the QuickAnswers
 * singleton. getQuickAnswer builds a Retrofit client from the saved authenticator URL and queues
 * the call. On a success code with a ListResult array, it turns every element into a QuickAnswer
 * and adds it. Any other outcome shows the same connection-error alert over the current activity
 * when one exists: an error code, a missing array, a parsing exception, a network failure or an
 * exception while setting up the call.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.sync;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.QuickAnswers;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.QuickAnswer;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class QuickAnswerSync {

    /**
     * Store that receives every parsed quick answer, taken once when this object is built.
     */
    private QuickAnswers quickAnswers = QuickAnswers.getInstance();

    public void getQuickAnswer() {

        // This try only guards building the client and queuing the call; the callbacks run after
        // getQuickAnswer has returned, so their errors are handled inside them.
        try {
            String auth_url = SharedPreferencesEditor.getAuthenticatorMetadataUrl();
            // The quick-answer path is handed to RetrofitClient together with the base URL read
            // from preferences.
            Retrofit retrofit = RetrofitClient.getClient(auth_url, "mobv1/quickanswer.svc/json/List");

            APIService apiService = retrofit.create(APIService.class);

            Call<JsonObject> responseCall = apiService.callQuickAnswer();


            // enqueue returns at once, so the quick answers are not yet stored when getQuickAnswer
            // returns.
            responseCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Only a code equal to SUCCESS is parsed; every other status falls to the
                    // alert in the else branch.
                    if (response.code() == ServerResponseCodes.SUCCESS) {
                        try {
                            // A null body or a ListResult that is not an array makes this line
                            // throw, which lands in the catch below and shows the alert.
                            if (response.body().getAsJsonArray("ListResult") != null) {
                                JsonArray quickAnswersJSON = response.body().getAsJsonArray("ListResult");
                                if (quickAnswersJSON != null) {
                                    int length = quickAnswersJSON.size();
                                    for (int i = 0; i < length; i++) {
                                        QuickAnswer quickAnswer = new QuickAnswer();
                                        // An element that is not a JSON object still produces a
                                        // QuickAnswer, just with no properties set.
                                        if (quickAnswersJSON.get(i).isJsonObject())
                                            quickAnswer.setProperty(quickAnswersJSON.get(i).getAsJsonObject());
                                        // One entry is added per array element, in array order.
                                        quickAnswers.add(quickAnswer);
                                    }
                                }
                            } else {
                                // With no current activity the failure passes without any message.
                                if (FieldServiceApplication.getCurrentActivity() != null)
                                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                            }
                        } catch (Exception exception) {
                            if (FieldServiceApplication.getCurrentActivity() != null)
                                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                        }
                    } else {
                        if (FieldServiceApplication.getCurrentActivity() != null)
                            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Reached when no HTTP response arrived at all, such as a network error, and
                    // reports it the same way as a bad status.
                    if (FieldServiceApplication.getCurrentActivity() != null)
                        NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                }
            });

        } catch (Exception e) {
            // Covers failures while reading the URL, building the client or creating the call.
            if (FieldServiceApplication.getCurrentActivity() != null)
                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
        }
    }
}
