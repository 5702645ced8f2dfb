package co.com.dordavel.aflsnew.onsite_981.remote.request;

import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

/**
 * A generic request extended by every specific request
 */

public class GeneralRequest {

    /**
     * Static, so each constructor call replaces the base URL for every request, including ones
     * already created.
     */
    private static String url;

    public GeneralRequest(String mUrl) {
        url = mUrl;
    }

    public GeneralRequest() {
        url = SharedPreferencesEditor.getAuthenticatorMetadataUrl();
    }

    /**
     * Builds the Retrofit API service for the given service path
     */
    public static APIService getAPIService(String serviceUrl) {
        return RetrofitClient.getClient(url, serviceUrl).create(APIService.class);
    }
}
