/*
 * Fetches the provider list from the server's Providers endpoint and reports it to an
 * IHandleResponse listener. doInBackground only starts an asynchronous Retrofit call and at once
 * returns an empty list, so the real result arrives later through the callback and not through
 * onPostExecute. The ProvidersResult array is copied into a list of strings, skipping nulls and
 * entries equal to ASDK, and passed to ResponseSuccess; failures go to ResponseError. The listener
 * must be set before execute, since every path calls it.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.async;

import android.content.Context;
import android.os.AsyncTask;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IHandleResponse;
import co.com.dordavel.aflsnew.onsite_981.remote.request.GeneralRequest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProvidersAsync extends AsyncTask<Void, Void, ArrayList<String>> {

    private static final String LOG_TAG = "Providers Sync";
    /**
     * Base URL passed to GeneralRequest before the request is built.
     */
    private String serverUrl;

    private IHandleResponse listener;

    public IHandleResponse getListener() {
        return listener;
    }

    public void setListener(IHandleResponse listener) {
        this.listener = listener;
    }

    public ProvidersAsync(String serverUrl, Context context) {
        this.serverUrl = serverUrl;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        try {
            // Anything thrown while starting the call is wrapped in an Exception and given to the
            // listener.
            getProviders();
        } catch (Throwable ex) {
            listener.ResponseError(new Exception(ex));
        }
        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(final ArrayList<String> result) {
    }

    public void getProviders() {
        try {
            // The new instance is not kept, and the next call goes through the static
            // getAPIService.
            new GeneralRequest(serverUrl);

            Call<JsonObject> call = GeneralRequest.getAPIService("mobv1/authentication.svc/json/Providers").sendProviders();
            // enqueue returns at once, and onResponse or onFailure runs later when the call
            // completes.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {

                        JsonParser parser = new JsonParser();
                        // A null body makes toString throw, and the outer catch hands that to
                        // ResponseError.
                        JsonObject o = parser.parse(response.body().toString()).getAsJsonObject();
                        ArrayList<String> providers = new ArrayList<>();

                        JSONObject jResponse = new JSONObject(o.toString());
                        String element;

                        try {

                            // A missing ProvidersResult key throws JSONException and is reported
                            // instead of a success.
                            JSONArray jsonArray = jResponse.getJSONArray("ProvidersResult");
                            if (jsonArray != null) {
                                int len = jsonArray.length();
                                for (int i = 0; i < len; i++) {
                                    try {

                                        // For example, ["A", null, "ASDK", "B"] yields ["A", "B"].
                                        // A failure on one element is reported and the loop goes
                                        // on, so ResponseError can fire before ResponseSuccess.
                                        if (!jsonArray.isNull(i)) {
                                            if (!jsonArray.get(i).toString().equals("ASDK")) {
                                                element = jsonArray.get(i).toString();
                                                providers.add(element);
                                            }
                                        }


                                    } catch (Exception e) {
                                        ProvidersAsync.this.listener.ResponseError(e);
                                    }
                                }
                                // Called once the loop ends, even when some elements were reported
                                // as errors.
                                ProvidersAsync.this.listener.ResponseSuccess(providers);
                            }


                        } catch (JSONException e) {
                            ProvidersAsync.this.listener.ResponseError(e);
                        } catch (NumberFormatException nEx) {
                            ProvidersAsync.this.listener.ResponseError(nEx);
                        }

                    } catch (Exception e) {
                        ProvidersAsync.this.listener.ResponseError(e);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network or conversion failures are wrapped in an Exception before they reach
                    // the listener.
                    ProvidersAsync.this.listener.ResponseError(new Exception(t));

                }
            });

        } catch (Exception e) {
            this.listener.ResponseError(e);
        }
    }


}
