/*
 * Asks the server for a renewed ArcGIS token and stores it in shared preferences under
 * "ArcgisToken", replacing any previous token. The call is asynchronous. Every failure path (error
 * status, transport failure, or an exception while building the call) leaves the stored token
 * unchanged and shows the same connection-error overlay when an activity is in the foreground.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.request;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArcGisRenovateTokenRequest extends GeneralRequest {

    /**
     * Runs the no-argument GeneralRequest constructor, which resets the shared static base URL
     * from preferences before getAPIService uses it.
     */
    public ArcGisRenovateTokenRequest() {
        super();
    }

    /**
     * Returns at once; the token is written later, when the callback runs.
     */
    public void getRenovateTokenArcGis() {
        try {
            APIService mAPIServiceToken = getAPIService("mobv1/MobileSettings.svc/json/getnewtoken");
            Call<String> callRenovateToken = mAPIServiceToken.callRenovateTokenArcGis();
            callRenovateToken.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Runs for any HTTP status. For a non-2xx response Retrofit gives a null body,
                    // so the stored token is only replaced on success.
                    if (response.isSuccessful()) {
                        // ArcGisTokenRequest writes the same key, so whichever response arrives
                        // last wins.
                        SharedPreferencesEditor.putString("ArcgisToken", response.body());
                    } else if (FieldServiceApplication.getCurrentActivity() != null) {
                        NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                                .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // With no foreground activity this failure gives no feedback at all.
                    if (FieldServiceApplication.getCurrentActivity() != null) {
                        NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                                .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                }
            });
        } catch (Exception ex) {
            // Covers exceptions from building the Retrofit service or enqueueing, not from the
            // callbacks.
            if (FieldServiceApplication.getCurrentActivity() != null) {
                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                        .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
            }
        }
    }

}
