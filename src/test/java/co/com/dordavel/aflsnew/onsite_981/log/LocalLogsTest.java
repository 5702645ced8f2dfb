/*
 * Covers the two local log files. The first part replaces the default uncaught-exception handler
 * with a recorder and starts MainActivity. It then crashes a worker thread and checks that
 * errors.txt has the exception, device model and stack trace. It also checks that the same
 * Throwable still reached the recorder. The second part logs in, runs the first sync and checks
 * events_log.txt and the summary screen's last-sync date. read builds the file path from the
 * external Downloads folder and two string resources.
 */
package co.com.dordavel.aflsnew.onsite_981.log;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.MainActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.SummaryActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The local log files under the app's Downloads folder. A crash report from the handler the launcher
 * installs goes to errors.txt; the FullSync reply goes to events_log.txt and the summary screen shows when
 * it came.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.ProbeWebView.class)
public class LocalLogsTest {

    @Test
    public void crashAndFullSyncAreWrittenToTheLogFiles() throws Exception {
        // The platform's crash handler (on a device it ends the process) only records here.
        AtomicReference<Throwable> platform = new AtomicReference<>();
        // Saved so that finally puts it back; otherwise later tests in the same JVM would keep
        // this recorder.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before MainActivity starts, so the handler the launcher installs finds this
        // recorder as the one already in place.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> platform.set(error));
        try {
            // Only the host setup is done here (permissions, GPS and Play services), with no
            // login.
            LoggedIn.host();
            Robolectric.buildActivity(MainActivity.class).setup(); // the launcher, on a fresh install
            IllegalStateException crash = new IllegalStateException("falla de prueba");
            // An exception thrown on its own thread reaches the default handler, and join waits
            // for the thread to end, so errors.txt is written before it is read.
            Thread worker = new Thread(() -> {
                throw crash;
            });
            worker.start();
            worker.join();
            String errors = read(EventLogger.ERROR_LOG_FILE);
            assertTrue(errors, errors.contains(crash.toString()));
            assertTrue(errors, errors.contains("Model: " + Build.MODEL));
            // The crash was created in this test method, so this class's name appears in its stack
            // trace.
            assertTrue(errors, errors.contains("LocalLogsTest"));
            // assertSame proves the app's handler passed on this exact exception, not a copy or
            // wrapper.
            assertSame(crash, platform.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        try (LoggedIn app = LoggedIn.login()) {
            // The sync that login requested writes the FullSync reply to the events log.
            SyncHost.runRequestedSync(); // the first sync, asked for by the login
            String events = read(EventLogger.EVENTS_LOG_FILE);
            assertTrue(events, events.contains("\"httpService\": \"FullSync\""));
            assertTrue(events, events.contains("Success Server Sync response"));
            SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
            String lastSync = ((TextView) summary.findViewById(R.id.lbl_last_sync)).getText().toString();
            // The label should begin with today's date as dd/MM/yyyy, formatted with Locale.ROOT
            // so the digits do not depend on the default locale.
            assertTrue(lastSync, lastSync.startsWith(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date())));
        }
    }

    private static String read(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The two folder resources are joined into one relative path under the app's external
        // Downloads folder.
        File logs = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                app.getString(R.string.app_folder_path) + app.getString(R.string.logs_folder_path));
        return new String(Files.readAllBytes(new File(logs, name).toPath()), StandardCharsets.UTF_8);
    }
}
