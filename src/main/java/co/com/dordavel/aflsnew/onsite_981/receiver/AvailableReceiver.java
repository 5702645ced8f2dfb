/*
 * Reacts to any broadcast, ignoring the intent's contents, by posting an availability notification
 * with ID 1000 and the location title and body strings. It posts only when the application's
 * account manager reports at least one account, so a signed-out device receives nothing.
 */
package co.com.dordavel.aflsnew.onsite_981.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;

public class AvailableReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "AvailableReceiver";


    /**
     * Constructor por defecto
     */
    public AvailableReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        launchNotification(context);
    }

    /**
     * Verifica propiedades para lanzar la notificación
     *
     * @param context Contexto
     */
    private void launchNotification(Context context) {
        Log.d(LOG_TAG,"lanzando notificacion");
        // An empty account list means no user is signed in, so the notification is skipped.
        if (!FieldServiceApplication.from(context).getAccountManager().getAccounts().isEmpty()) {
            NotificationsManager.getInstance().notificationAvailibities(1000,
                    FieldServiceApplication.getContext().getString(R.string.location_notification_title),
                    FieldServiceApplication.getContext().getString(R.string.location_notification_body));

        }
    }
}
