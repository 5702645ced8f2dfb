/*
 * Performs a plain GET on a full URL in the background, parses the reply as JSON and passes it to
 * an Action callback. The static HttpUrlRequest method creates a Request task and executes it with
 * the URL. doInBackground opens the connection, reads the whole body, chooses between array and
 * object, and calls the action on the worker thread. Any URL, network or JSON error is logged and
 * reported through an in-app overlay posted to the UI thread, and nothing is returned to
 * onPostExecute.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.request;

import android.location.Address;
import android.os.AsyncTask;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.nominatim.Action;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import com.devspark.appmsg.AppMsg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUrlRequest {

    /**
     * Despite the parameter name, query must be a complete URL, because it goes straight to new
     * URL(...).
     */
    public static void HttpUrlRequest(Action action, String query) {
        new Request(action).execute(query);
    }

    /**
     * The result type is Void and no progress is published, so the action callback is the only
     * output.
     */
    public static class Request extends AsyncTask<String, Address, Void> {

        /**
         * Raw type, so it is handed either a JSONArray or a JSONObject whatever its declared type
         * parameter.
         */
        private Action action;

        private Request(Action action) {
            this.action = action;
        }

        /**
         * Only urls[0] is used, and it must be a full URL. Calling with no arguments throws
         * ArrayIndexOutOfBoundsException, which is not caught.
         */
        protected Void doInBackground(String... urls) {
            HttpURLConnection connection = null;
            BufferedReader br = null;
            URL url;
            String line = "";
            StringBuilder stringBuilder = new StringBuilder();
            try {
                String query = urls[0].toString();

                url = new URL(query);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                // Sends a fixed desktop browser user-agent string with every request.
                connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:56.0) Gecko/20100101 Firefox/56.0");
                connection.connect();
                // For HttpURLConnection an error status of 400 or above makes getInputStream
                // throw, which lands in the IOException branch and shows the overlay.
                InputStreamReader in = new InputStreamReader(connection.getInputStream());
                br = new BufferedReader(in);
                // Line breaks are dropped as lines are joined; JSON parsing is unaffected because
                // JSON strings cannot hold raw line breaks.
                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line);
                }
                // The action is called on the background thread, so an action that touches views
                // must switch to the UI thread itself.
                if (JSONUtils.isJSONArray(stringBuilder.toString())) {
                    JSONArray jsonArray = new JSONArray(stringBuilder.toString());
                    action.action(jsonArray);
                } else {
                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                    action.action(jsonObject);
                }

            } catch (MalformedURLException e) {
                Log.i("MalformedURLException ", String.valueOf(e));
                // doInBackground runs off the main thread, so the overlay is posted with
                // runOnUiThread; the current activity is looked up again when the lambda runs.
                if (FieldServiceApplication.getCurrentActivity() != null) {
                    FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> NotificationsManager.getInstance()
                            .createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity()
                                    , FieldServiceApplication.getCurrentActivity().getString(R.string.lbl_address_no_valid)
                                    , AppMsg.STYLE_ALERT));
                }
            } catch (IOException e) {
                Log.i("IOException ", String.valueOf(FieldServiceApplication.getCurrentActivity()));
                if (FieldServiceApplication.getCurrentActivity() != null) {
                    FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> NotificationsManager.getInstance()
                            .createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity()
                                    , FieldServiceApplication.getCurrentActivity().getString(R.string.lbl_address_no_valid)
                                    , AppMsg.STYLE_ALERT));
                }
            } catch (JSONException e) {
                Log.i("IOException ", String.valueOf(e));
                if (FieldServiceApplication.getCurrentActivity() != null) {
                    FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> NotificationsManager.getInstance()
                            .createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity()
                                    , FieldServiceApplication.getCurrentActivity().getString(R.string.lbl_address_no_valid)
                                    , AppMsg.STYLE_ALERT));
                }
            } finally {
                // Closing the reader also closes the connection's input stream, and disconnect
                // then releases the connection; both run after success and after any exception,
                // caught or not.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }
    }
}
