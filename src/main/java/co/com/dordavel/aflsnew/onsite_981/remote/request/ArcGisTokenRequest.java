/*
 * Fetches an ArcGIS token from the server and saves it in shared preferences under "ArcgisToken".
 * The request is enqueued asynchronously. On an error status, a transport failure, or an exception
 * while building the call, the stored token stays as it was and a connection-error overlay is
 * shown if an activity is in the foreground.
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

public class ArcGisTokenRequest extends GeneralRequest {

    /**
     * super() re-reads the authenticator metadata URL into the static base URL shared by all
     * requests.
     */
    public ArcGisTokenRequest() {
        super();
    }

    /**
     * Returns before the token arrives, so a caller reading "ArcgisToken" right afterwards may
     * still see the previous value.
     */
    public void getTokenArcGis() {
        try {
            APIService mAPIServiceToken = getAPIService("mobv1/MobileSettings.svc/json/gettoken");
            Call<String> callToken = mAPIServiceToken.callTokenArcGis();
            callToken.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Any HTTP status lands here. A non-2xx response has a null body in Retrofit,
                    // so only a successful response is stored.
                    if (response.isSuccessful()) {
                        // Shares its key with ArcGisRenovateTokenRequest; the later response
                        // overwrites the earlier one.
                        SharedPreferencesEditor.putString("ArcgisToken", response.body());
                    } else if (FieldServiceApplication.getCurrentActivity() != null) {
                        NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                                .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (FieldServiceApplication.getCurrentActivity() != null) {
                        NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                                .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                }
            });
        } catch (Exception ex) {
            // Only synchronous exceptions from getAPIService or enqueue reach this block.
            if (FieldServiceApplication.getCurrentActivity() != null) {
                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources()
                        .getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
            }
        }
    }

}
