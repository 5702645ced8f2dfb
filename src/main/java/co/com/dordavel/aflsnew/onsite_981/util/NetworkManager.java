/*
 * Watches connectivity broadcasts and, on each one, asks AppUtils to test the connection with this
 * object as listener; the verdict comes back to sendResultConnection, which switches the app's
 * online or offline settings and, when online, starts a server sync. The receiver is registered on
 * whichever context calls registerContext and must be unregistered through unregisterContext on
 * that same context.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;

import com.devspark.appmsg.AppMsg;

public class NetworkManager implements WebViewClient.VerifyConnectionListener {

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateStatus();
        }
    };

    private void updateStatus() {
        // The check runs with the application context, and its result arrives asynchronously in
        // sendResultConnection rather than being returned here.
        AppUtils.checkConnectionInternet(FieldServiceApplication.getAppContext(), this);
    }

    public void registerContext(Context context) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    public void unregisterContext(Context context) {
        context.unregisterReceiver(receiver);
    }

    @Override
    public void sendResultConnection(Boolean result) {
        Log.d("ListenerConnect", String.valueOf(result));
        if (result) {
            AppUtils.settingsOnline();
            // Sync and the online notice happen only when the first-sync preference reads false.
            if (!LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext()).getFirstSync()) {
                Log.d("Sincronizando", "NetworkStateReceiver");
                SyncServer syncServer = new SyncServer();
                syncServer.sync();
                AppUtils.initMessageOnline(FieldServiceApplication.getCurrentActivity());
                // The flag limits the in-app online message to once per online period: it is set
                // after showing and reset to false in the offline branch, so the next reconnection
                // shows it again.
                if (!SharedPreferencesEditor.getBoolean("showMessaggeConnection")) {
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getAppContext().getResources().getString(R.string.message_online_sync), AppMsg.STYLE_ALERT);
                    SharedPreferencesEditor.putBoolean("showMessaggeConnection", true);
                }
            }
        } else {
            AppUtils.settingsOffline();
            SharedPreferencesEditor.putBoolean("showMessaggeConnection", false);
        }

    }
}
