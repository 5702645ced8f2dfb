/*
 * Builds and caches one shared Retrofit instance for the APIService endpoints, and rebuilds it
 * only when getClient gets a different base URL. Every call also stores the current date in
 * preferences under the caller's key. Each built client counts FullSync and UploadFile requests in
 * its interceptor before they are sent.
 */
package co.com.dordavel.aflsnew.onsite_981.remote;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.businessrule.PreferencesFacade;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {


    /**
     * Shared by all callers. When it is replaced for a new URL, instances returned earlier keep
     * pointing at the old server.
     */
    private static Retrofit retrofit = null;


    public static Retrofit getClient(String url, String key) {
        // Runs before the server check, so the date is stored under key even when the cached
        // client comes back unchanged.
        String currentDate = DateUtils.convertDateToStringLocaleES(new Date());
        PreferencesFacade.getInstance().addPreferences(key, currentDate);
        if (validateNewServer(url.toLowerCase())) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // NONE keeps the logging interceptor in the chain but makes it log nothing.
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .addInterceptor(new NetWorkInterceptor(url))
                    .addInterceptor(logging)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

        }
        return retrofit;

    }

    // True when no client exists yet or the base URL has changed
    private static boolean validateNewServer(String url) {
        return retrofit == null || !retrofit.baseUrl().toString().toLowerCase().equals(url);
    }

    private static class NetWorkInterceptor implements Interceptor {
        private String baseUrl;
        public NetWorkInterceptor(){

        }
        public NetWorkInterceptor(String urlBase) {
            baseUrl = urlBase;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String urlFinal = request.url().url().toString().replace(baseUrl, "");
            Log.d("AFLS_INTERcEPTOR_REQ", " " + urlFinal);
            if (urlFinal.equalsIgnoreCase("mobv1/workorders.svc/json/FullSync")) {
                Log.d("AFLS_INTERcEPTOR_REQ", " incrementando fullsync");
                SharedPreferencesEditor.increaseCountSync();
            }else if (urlFinal.equalsIgnoreCase("mobv1/fileHandler.svc/json/UploadFile")) {
                SharedPreferencesEditor.increaseCountSync();
            }

            // The request goes on unchanged. The count above has already risen whether or not the
            // call later succeeds.
            return chain.proceed(request);
        }

    }
}
