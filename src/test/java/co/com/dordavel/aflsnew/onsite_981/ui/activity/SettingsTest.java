/*
 * Opens settings, check and sync, and the summary from the drawer of a logged-in session, and
 * checks what each shows. Preferences are found by key rather than by row, and clicked the way a
 * tap on their row would be. Check and sync asks for a sync, which the test then runs itself. The
 * login's earlier sync request is cleared first, so only this screen's request counts.
 * OnlineWebView makes every page the app's WebView loads report a successful load, so the app's
 * connection checks pass.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

/** The settings screen, check and sync, and the summary, from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.OnlineWebView.class)
public class SettingsTest {

    /**
     * The settings show the server's precision level and the location permission, the log switch enables its
     * options, the buttons open check and sync and the library screen; check and sync runs its steps (internet,
     * server, points, sync) and shows the result; the summary then shows the sync, version and build.
     */
    @Test
    public void settingsCheckAndSyncAndSummary() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            DrawerMainActivity main = app.main();
            SettingsActivity settings = open(main, R.id.item_settings, SettingsActivity.class);
            ListView list = settings.findViewById(android.R.id.list);
            // Preferences are looked up by key, so a reordered preference screen still passes as
            // long as the keys stay.
            assertEquals(settings.getString(R.string.level_precision_medium), preference(list, "preference_precision").getSummary());
            assertEquals(settings.getString(R.string.alway), preference(list, "preference_server").getSummary());
            // Sending error logs stays disabled until the log switch is on; the click below turns
            // it on, and the next assertion checks it.
            assertFalse(preference(list, "preference_send_error_logs").isEnabled());
            click(list, "pref_activate_logs");
            assertTrue(preference(list, "preference_send_error_logs").isEnabled());
            click(list, "btnCheckSyncLibrary");
            assertEquals(LibraryUpdateActivity.class.getName(),
                    shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
            click(list, "btnCheckSync");
            Intent check = shadowOf(settings).getNextStartedActivity();
            assertEquals(CheckAndSyncActivity.class.getName(), check.getComponent().getClassName());

            CheckAndSyncActivity screen = Robolectric.buildActivity(CheckAndSyncActivity.class, check).setup().get();
            TextView button = screen.findViewById(R.id.btnSync);
            Account account = AccountManager.get(screen).getAccountsByType("co.com.dordavel.authentication.account")[0];
            // This Status is the live object the shadow resolver updates for this account and
            // authority, so the lambda below sees new requests.
            ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(account, SyncHost.AUTHORITY);
            // Without this reset, the request left by the login would meet the wait at once, and a
            // button that requested nothing would still pass.
            sync.syncRequests = 0; // the login's first sync is not run here
            button.performClick();
            LoggedIn.until(() -> sync.syncRequests > 0, "the sync request");
            SyncHost.runRequestedSync();
            // The button's text changes to the end-of-check label only once the check has its
            // result, so the sync must be run first.
            LoggedIn.until(() -> button.getText().equals(screen.getString(R.string.title_btn_end_check_internet)),
                    "the check result");
            RecyclerView rows = screen.findViewById(R.id.recyclerSync);
            for (int i = 0; i < 6; i++) {
                // Each of the six step rows must show its status image; getChildAt gives null for
                // a row that was not laid out.
                assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.imageSync).getVisibility());
            }

            SummaryActivity summary = open(main, R.id.item_summary, SummaryActivity.class);
            assertEquals("1.13.8", text(summary, R.id.lbl_version_number));
            assertEquals("109", text(summary, R.id.lbl_build_number));
            assertEquals(summary.getString(R.string.lbl_log_gps_status_on), text(summary, R.id.lbl_gps_status));
            assertFalse(text(summary, R.id.lbl_last_sync).isEmpty());
        }
    }

    private static <T extends Activity> T open(DrawerMainActivity main, int item, Class<T> screen) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The drawer opens these screens for a result, so they are taken from the for-result
        // queue, not from getNextStartedActivity.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Preference preference(ListView list, String key) {
        // getItemAtPosition returns the Preference object itself, so its summary and enabled state
        // come straight from the screen's model.
        return (Preference) list.getItemAtPosition(position(list, key));
    }

    private static void click(ListView list, String key) {
        int position = position(list, key);
        // Passes the row's view, position and id, as a real tap does, so the preference's own
        // click handling runs.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    private static int position(ListView list, String key) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows that are not Preference objects are skipped, and if two rows share a key, the
            // first one wins.
            if (list.getItemAtPosition(i) instanceof Preference && key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                return i;
            }
        }
        // Fails with the missing key's name, not with a later NullPointerException.
        throw new AssertionError("no preference " + key);
    }

    /** The host's WebView with a working connection: each page it is given loads, and its clients hear so. */
    @Implements(WebView.class)
    public static class OnlineWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Fires the page-started and page-finished callbacks on the WebView's clients before
            // the shadow records the URL, so code waiting for the load sees it succeed.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }
    }
}
