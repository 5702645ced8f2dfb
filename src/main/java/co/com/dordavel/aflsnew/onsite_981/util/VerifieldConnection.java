/*
 * Background reachability check: doInBackground requests the URL given as the first execute
 * argument off the main thread, and onPostExecute hands the true or false verdict to the listener
 * on the main thread, so the listener must be set before execute.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Clase que verifica la conexión a Internet
 */
public class VerifieldConnection extends AsyncTask<String, Void, Boolean> {

    private final static int SOCKET_TIMEOUT_MS = 8000;
    private VerifyConnectionListener connectionListener;

    @Override
    public Boolean doInBackground(String... params) {
        HttpURLConnection urlc = null;
        try {
            URL url = new URL(params[0]);
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setConnectTimeout(SOCKET_TIMEOUT_MS);
            urlc.setReadTimeout(SOCKET_TIMEOUT_MS);
            urlc.setUseCaches(false);
            // getInputStream sends the request, so the later connect has no further effect;
            // timeouts and error statuses of 400 and above surface as IOException and yield false.
            urlc.getInputStream();
            urlc.connect();
            Log.i("getRespCode()Connect", String.valueOf(urlc.getResponseCode()));
            // Only status 200 counts; a 204 or an unfollowed redirect returns false.
            return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            Log.d("ExceptionConnect", String.valueOf(e));
            return false;
        } finally {
            if (urlc != null)
                urlc.disconnect();
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        Log.i("Connect", String.valueOf(result));
        connectionListener.sendResultConnection(result);
    }

    public void setConnectionListener(VerifyConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public interface VerifyConnectionListener {

        void sendResultConnection(Boolean connection);

    }
}
