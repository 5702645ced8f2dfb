/*
 * Follows background location tracking from device boot to upload. The test logs in and runs the
 * first sync, then sends a boot broadcast and checks two things: that LocationService is started
 * again and that one more StatusServicesJob request is scheduled. It then feeds two fixes to the
 * service's location callback, as the fused provider would. A push message with tag "action:sync"
 * then triggers a sync that should upload both points and leave none pending. started reads and
 * clears the service starts the app has recorded, so each check sees only the starts made since
 * the previous one.
 */
package co.com.dordavel.aflsnew.onsite_981.location.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import co.com.dordavel.aflsnew.onsite_981.androidpushnotifications.FCMessagingService;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Locations;
import co.com.dordavel.aflsnew.onsite_981.monitor.StatusServicesJob;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;

import com.evernote.android.job.JobManager;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Background tracking, from its start to the server. The stand-in's specialist is available all day.
 * The fused location provider (the host) hands its fixes to the service's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.ProbeWebView.class)
public class BackgroundTrackingTest {

    @Test
    public void afterBootTheServiceKeepsFixesThatTheNextFullSyncUploads() throws Exception {
        // close settles the app's background work and then stops the server, even when an
        // assertion fails.
        try (LoggedIn app = LoggedIn.login()) {
            Application host = RuntimeEnvironment.getApplication();
            // This call also clears the start made by login, so the later check sees only the
            // start from the boot receiver.
            assertNotNull("login starts tracking", started(host));
            SyncHost.runRequestedSync(); // the first sync brings the availability windows

            // Counts the monitor jobs before the boot, so the assertion measures exactly the one
            // job the receiver adds, whatever login scheduled.
            int monitors = JobManager.instance().getAllJobRequestsForTag(StatusServicesJob.TAG).size();
            host.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // Idles the main looper so the broadcast receiver runs before started looks for its
            // service start.
            shadowOf(Looper.getMainLooper()).idle();
            Intent start = started(host);
            assertNotNull("the boot receiver starts tracking", start);
            assertEquals("and schedules its monitor", monitors + 1,
                    JobManager.instance().getAllJobRequestsForTag(StatusServicesJob.TAG).size());

            // Android runs the service the receiver started; the fused provider hands it two fixes 2 min apart.
            LocationService service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).get();
            long now = System.currentTimeMillis();
            service.mLocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix(4.6100, now))));
            // 120_000 ms is two minutes after the first fix, and both fixes are expected to be
            // kept as points waiting to sync.
            service.mLocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix(4.6110, now + 120_000))));
            assertEquals(2, Locations.getInstance().getToSyncCount());

            // The back office asks for a sync (push "action:sync"); the points go up in it.
            Robolectric.buildService(FCMessagingService.class).create().get()
                    .onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com").addData("tag", "action:sync").build());
            SyncHost.answerProbes();
            SyncHost.runRequestedSync();
            // Earlier uploads may come before these points, so only the last two are checked,
            // oldest first.
            JsonArray points = app.server.locations(LoggedIn.USER);
            assertEquals(4.6100, points.get(points.size() - 2).getAsJsonObject().get("Latitude").getAsDouble(), 1e-9);
            assertEquals(4.6110, points.get(points.size() - 1).getAsJsonObject().get("Latitude").getAsDouble(), 1e-9);
            // After the upload no point is left waiting, so the next sync would not send them
            // again.
            assertEquals(0, Locations.getInstance().getToSyncCount());
        }
    }

    /** The LocationService start the app asked for since the last call, or null. */
    private static Intent started(Application host) {
        // Takes the recorded service starts one at a time and skips those of other services;
        // returns null once none are left.
        for (Intent intent; (intent = shadowOf(host).getNextStartedService()) != null; ) {
            if (LocationService.class.getName().equals(intent.getComponent().getClassName())) {
                // Clears the remaining starts, so the next call sees only starts made after this
                // one.
                shadowOf(host).clearStartedServices();
                return intent;
            }
        }
        return null;
    }

    /**
     * Builds a fused fix at the given latitude and time, with a fixed longitude and 8 m accuracy.
     */
    private static Location fix(double latitude, long time) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(-74.0817);
        location.setAccuracy(8f);
        location.setTime(time);
        return location;
    }
}
