package co.com.dordavel.aflsnew.onsite_981.androidpushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveys;
import co.com.dordavel.aflsnew.onsite_981.location.service.LocationService;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The back office's push messages. Firebase (the host) hands the app's messaging service a new token
 * or a message whose data "tag" names the action; the app does the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.ProbeWebView.class)
public class PushMessagesTest {

    @Test
    public void pushMessagesReloadSyncAndWakeTheApp() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            FCMessagingService service = Robolectric.buildService(FCMessagingService.class).create().get();

            // reloadSurvey: the surveys are downloaded at once.
            assertEquals(0, Surveys.getInstance().list().size());
            service.onMessageReceived(push("action:reloadSurvey"));
            LoggedIn.until(() -> Surveys.getInstance().list().size() == 1, "the surveys from the server");
            SyncHost.runRequestedSync(); // the first sync, asked for by the login

            // A new token goes to the server in the next FullSync; callworkflow asks for that sync (after the
            // connection check) and for the workflows in it.
            service.onNewToken("token-dispositivo-1");
            service.onMessageReceived(push("action:callworkflow"));
            assertTrue(SharedPreferencesEditor.getBoolean("callworkflow"));
            assertEquals(1, SyncHost.answerProbes());
            assertTrue(SyncHost.requestedSync().getBoolean("sync_key"));
            SyncHost.runRequestedSync();
            assertEquals("token-dispositivo-1", app.server.pushId(LoggedIn.USER));
            assertFalse(SharedPreferencesEditor.getBoolean("callworkflow"));

            // wakeup: a sync, the availability notification and the location service.
            Application host = RuntimeEnvironment.getApplication();
            shadowOf(host).clearStartedServices();
            service.onMessageReceived(push("action:wakeup"));
            assertEquals(1, SyncHost.answerProbes());
            assertTrue(SyncHost.requestedSync().getBoolean("sync_key"));
            NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
            assertNotNull(shadowOf(notifications).getNotification(1000));
            assertEquals(LocationService.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
        }
    }

    private static RemoteMessage push(String tag) {
        return new RemoteMessage.Builder("000000000000@fcm.googleapis.com").addData("tag", tag).build();
    }
}
