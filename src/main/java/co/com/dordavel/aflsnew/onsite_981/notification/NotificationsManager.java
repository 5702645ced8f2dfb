/*
 * Posts system notifications and in-app banner messages through one lazily created instance. The
 * three push methods share notificationID, numMessages and messages: the first pushNotification
 * after a clear posts a single notification under its own id, and while notificationID stays
 * non-negative, further pushNotification calls replace it with a numbered summary listing recent
 * titles. pushNotificationGenerate and pushNotificationEmergencyPriority post under the given id
 * and store it, so a following pushNotification builds the summary under that id.
 * clearNotifications cancels everything and resets the shared state.
 */
package co.com.dordavel.aflsnew.onsite_981.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.res.ResourcesCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.MainActivity;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import com.devspark.appmsg.AppMsg;

import java.util.Iterator;
import java.util.LinkedList;

public class NotificationsManager {
    /**
     * Channel id passed to every notification builder in this class.
     */
    public static final String CHANNEL_ID = "ArandaChannelNotification";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static NotificationsManager _instance;
    private NotificationManager mNotificationManager;
    /**
     * Id of the notification that pushNotification updates; -1 means nothing has been posted since
     * the last clear, and pushNotification tests for any negative value.
     */
    public int notificationID = -1;
    /**
     * Only pushNotification increments this, and only clearNotifications resets it.
     */
    public int numMessages = 0;

    /**
     * Titles, newest first, shown as the summary's inbox lines.
     */
    public LinkedList<String> messages = new LinkedList<>();

    /** Constructors */
    private NotificationsManager() {
        // Needs the application context to exist already, since this runs on the first getInstance
        // call.
        mNotificationManager = (NotificationManager) FieldServiceApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationsManager getInstance() {
        if (_instance == null) _instance = new NotificationsManager();
        return _instance;
    }

    /** AppMsg notifications */
    public void createInAppMessage(Activity context, int resourceId, AppMsg.Style type) {

        // The resource id is resolved through the application context, not the passed activity.
        String sMessage = FieldServiceApplication.getContext().getString(resourceId);
        createInAppMessage(context, sMessage, type, false);
    }

    public void createInAppMessage(Activity context, String message, AppMsg.Style type) {
        createInAppMessage(context, message, type, false);
    }

    public void createInAppMessageOverlay(Activity context, int resourceId, AppMsg.Style type) {

        String sMessage = FieldServiceApplication.getContext().getString(resourceId);
        createInAppMessage(context, sMessage, type, true);
    }

    public void createInAppMessageOverlay(Activity context, String message, AppMsg.Style type) {
        createInAppMessage(context, message, type, true);
    }

    /**
     * Both branches build the same message; overlay only adds floating display. Any exception from
     * creating or showing it is printed and swallowed, so callers never see a failure.
     */
    private void createInAppMessage( Activity context, String message, AppMsg.Style type, boolean overlay ) {
        try {

            AppMsg appMsg;

            if(overlay) {
                appMsg = AppMsg.makeText( context, message, type);
                appMsg.setFloating(true);
            }else {
                appMsg = AppMsg.makeText( context, message, type);
            }

            appMsg.show();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Push Notifications */
    public void pushNotification(Context context, Intent resultIntent, Class<?> resultActivityClass, long uniqueId, String title, String text, String subtext) {

        Context mContext = context;

        NotificationCompat.Builder mBuilder;

        // First call since a clear. The cast keeps only the low 32 bits of uniqueId, so 42 becomes
        // id 42 but 4294967338 also becomes 42, and a negative result leaves the next call on this
        // branch again.
        if(notificationID < 0 ) {

            notificationID = (int) uniqueId;
            messages.addFirst(title);

            mBuilder = new NotificationCompat.Builder(mContext,CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSubText(subtext)
                    .setAutoCancel(true);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.ic_launcher_white);
                mBuilder.setColor(ResourcesCompat.getColor(context.getResources(), R.color.notification_green, null));
            }else {
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(resultActivityClass);
            stackBuilder.addNextIntent(resultIntent);

            // Each order's request code is its own id, so FLAG_UPDATE_CURRENT does not replace
            // the extras of another order's pending intent.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            notificationID,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);

            numMessages++;

        }else {

            // Later call: notificationID keeps its earlier value, so the summary replaces the
            // notification already posted; resultIntent is not used, and tapping opens
            // MainActivity on top of resultActivityClass's parent stack.
            Intent intent = new Intent(mContext, MainActivity.class);

            numMessages++;
            // setNumber shows the running count, for example 2 when a single pushNotification
            // preceded this call since the last clear.
            mBuilder = new NotificationCompat.Builder(mContext,CHANNEL_ID)
                    .setContentTitle(FieldServiceApplication.getAppContext().getString(R.string.multi_notification_title_label))
                    .setContentText(FieldServiceApplication.getAppContext().getString(R.string.multi_notification_content_label))
                    .setNumber(numMessages)
                    .setAutoCancel(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.ic_launcher_white);
                mBuilder.setColor(ResourcesCompat.getColor(context.getResources(), R.color.notification_green, null));
            }else {
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(resultActivityClass);
            stackBuilder.addNextIntent(intent);

            // Request code 0 is shared by every summary, so FLAG_UPDATE_CURRENT refreshes one
            // pending intent for all of them.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);

            // On older releases the summary has no inbox lines and messages is not updated here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                messages.addFirst(title);

                // keep only the most recent lines in the inbox style
                if(messages.size() >= 6) {
                    // After the add, six entries reach the limit: the oldest is removed, leaving
                    // the five newest titles as lines; with fewer than six nothing is dropped.
                    messages.removeLast();
                }

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                Iterator<String> messagesIterator = messages.iterator();
                while(messagesIterator.hasNext()) {
                    String message = messagesIterator.next();
                    inboxStyle.addLine(message);
                }
                mBuilder.setStyle(inboxStyle);
            }

        }
        // Both branches post under notificationID, the first with the caller's id, the later ones
        // reusing it.
        mNotificationManager.notify(notificationID, mBuilder.build());

    }

    /**
     * Posts one notification under uniqueId on every call without touching numMessages; it
     * overwrites notificationID and adds the title to messages, so the next pushNotification
     * builds a summary under this id.
     */
    public void pushNotificationGenerate(Context context, Intent resultIntent, Class<?> resultActivityClass, long uniqueId, String title, String text, String subtext) {

        Context mContext = context;

        NotificationCompat.Builder mBuilder;

        notificationID = (int) uniqueId;
        messages.addFirst(title);

        mBuilder = new NotificationCompat.Builder(FieldServiceApplication.getAppContext(),CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(subtext)
                .setAutoCancel(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_launcher_white);
            mBuilder.setColor(ResourcesCompat.getColor(context.getResources(), R.color.notification_green, null));
        }else {
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(resultActivityClass);
        stackBuilder.addNextIntent(resultIntent);

        // The request code is the notification id, so notifications with different ids keep
        // separate pending intents.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        notificationID,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        mNotificationManager.notify(notificationID, mBuilder.build());

    }

    /**
     * Posts a loud, high-visibility notification under id, styled red for an emergency and orange
     * with yellow lights otherwise. emergency must not be null, since unboxing a null Boolean
     * throws NullPointerException. Like pushNotificationGenerate, it stores id in notificationID
     * and adds the title to messages.
     */
    public void pushNotificationEmergencyPriority(Context context, Intent intent, Class<?> activity, long id, String title, String message, String subtext, Boolean emergency) {

        String actionTitle = FieldServiceApplication.getContext().getString(R.string.view);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(activity);
        stackBuilder.addNextIntent(intent);
        // One pending intent serves both the View action button and the notification body.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int) id,PendingIntent.FLAG_UPDATE_CURRENT);

        notificationID = (int) id;
        messages.addFirst(title);

        // The vibration pattern starts with a 1000 ms delay, then alternates 1000 ms on and 1000
        // ms off twice.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(FieldServiceApplication.getAppContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(subtext)
                .setAutoCancel(true)
                .addAction(R.drawable.view_white, actionTitle, resultPendingIntent)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000,1000, 1000, 1000, 1000});

        if(emergency) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.workorder_emergency_white);
                notificationBuilder.setColor(Color.RED);

            }else {
                notificationBuilder.setSmallIcon(R.drawable.ic_emergency);
            }

            // The LED blinks red, 3000 ms on and 3000 ms off.
            notificationBuilder.setLights(Color.RED, 3000, 3000);
            notificationBuilder.setSound(defaultSoundUri);

        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.workorder_priority_white);
                notificationBuilder.setColor(ResourcesCompat.getColor(context.getResources(), R.color.notification_orange, null));
            }else {
                notificationBuilder.setSmallIcon(R.drawable.ic_priority);
            }

            // Same blink timing as the emergency case, in yellow, and without setting the sound a
            // second time.
            notificationBuilder.setLights(Color.YELLOW, 3000, 3000);
        }

        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            // Sets the notification stream volume index to 100 with flags 0, so no volume UI is
            // shown, before posting.
            mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,100,0);
        }

        notificationBuilder.setContentIntent(resultPendingIntent);

        mNotificationManager.notify(notificationID, notificationBuilder.build());
    }

    public void notificationAvailibities(int id, String title,String text) {
        // Only delegates to AppUtils.showNotification; the shared id and message state are left
        // untouched.
        AppUtils.showNotification(id,title,text);
    }

    public void clearNotifications() {
        // Removes every notification this app has posted. notificationID, numMessages and messages
        // are reset, so the next pushNotification posts a single notification.
        mNotificationManager.cancelAll();
        notificationID = -1;
        numMessages = 0;
        messages.clear();
    }
}
