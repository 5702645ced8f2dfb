/*
 * Walks the drawer's inventory menu through the client search, the client's inventory list and the
 * item detail screen, collects one item found by a scanned serial and one tapped in the list, and
 * then checks today's received stock for the scanned serial. Each screen is built with Robolectric
 * from the intent the screen before it started, and results go back through receiveResult, so the
 * order of start, finish and receiveResult calls follows the real navigation. collect expects the
 * inventory screen to have just started a detail screen for result. tap sends raw touch events to
 * the window, so the view under the point, not a chosen view, gets them.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static co.com.dordavel.aflsnew.onsite_981.support.Orders.delivered;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Collecting an item from a client's inventory, reached from the drawer's inventory item: the client
 * inventory option, the client picked in the client search, and the item picked by scanning its serial.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientInventoryTest {

    @Test
    public void scannedItemIsCollectedIntoTheSpecialistsStock() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            DrawerMainActivity main = app.main();
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_inventory, 0);
            // Idling lets the menu action put up the inventory options before position 4 is
            // clicked; clicking any earlier position opens a location instead.
            shadowOf(Looper.getMainLooper()).idle();
            ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 4, 4); // after the locations
            // setup runs the search screen through its lifecycle up to resume, so it starts
            // loading its clients.
            SearchClientActivity search = Robolectric.buildActivity(SearchClientActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            RecyclerView clients = search.findViewById(R.id.recyclerSearchClient);
            // The clients arrive asynchronously; until polls for at least one child, so
            // getChildAt(0) below is not null.
            LoggedIn.until(() -> clients.getChildCount() > 0, "the clients");
            clients.getChildAt(0).performClick();
            shadowOf(search).clickMenuItem(R.id.action_done);
            ShowInventoryActivity inventory = Robolectric.buildActivity(ShowInventoryActivity.class,
                    delivered(shadowOf(search).getNextStartedActivity())).setup().get();
            RecyclerView items = inventory.findViewById(R.id.recyclerInventory);
            LoggedIn.until(() -> items.getAdapter() != null, "the client's inventory");
            // The client starts with two items: one is left after the first collect, and none
            // after the second.
            assertEquals(2, items.getAdapter().getItemCount());
            assertTrue(LoggedIn.shows(inventory, "CA-001"));

            // With CAMERA already granted, the scan button starts the scanner directly and no
            // permission request has to be answered.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            LoggedIn.tap(inventory, R.string.label_scan);
            Intent scan = shadowOf(inventory).getNextStartedActivityForResult().intent;
            assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
            // The scan result is JSON text holding the serial; the inventory screen answers it by
            // opening the matching item's detail, which collect picks up.
            shadowOf(inventory).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "{\"serial\":\"CMP-0007\"}"));

            collect(inventory, "CMP-0007");
            assertEquals(1, items.getAdapter().getItemCount()); // what the client still has

            // The last item, picked in the list: then "No results" covers its old row and takes its taps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass
            // The row's on-screen rectangle is saved before the item is collected, so the tap
            // below lands where the row was.
            Rect row = new Rect();
            items.getChildAt(0).getGlobalVisibleRect(row);
            items.getChildAt(0).performClick();
            collect(inventory, "FIL-100");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Clearing the queue means any activity found after the tap was started by the tap
            // itself.
            shadowOf(inventory).clearNextStartedActivities();
            // A tap on the old row's centre must start nothing now that the "No results" view
            // covers it.
            tap(inventory.getWindow().getDecorView(), row.exactCenterX(), row.exactCenterY());
            assertNull(shadowOf(inventory).getNextStartedActivity());

            // The collected unit is in the specialist's stock, as received today.
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_inventory, 0);
            shadowOf(Looper.getMainLooper()).idle();
            ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
            TodayReceivedInventoryActivity received = Robolectric.buildActivity(TodayReceivedInventoryActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            assertTrue(LoggedIn.shows(received, "CMP-0007"));
        }
    }

    /** Collects, on its detail screen, the item the inventory screen opened, and hands the result back. */
    private static void collect(ShowInventoryActivity inventory, String shown) {
        // Taking the intent also removes it from the queue, so the next collect finds the next
        // detail request.
        Intent detail = shadowOf(inventory).getNextStartedActivityForResult().intent;
        InventoryItemDetailActivity item = Robolectric.buildActivity(InventoryItemDetailActivity.class, delivered(detail)).setup().get();
        assertTrue(LoggedIn.shows(item, shown));
        item.findViewById(R.id.btnCollect).performClick();
        // The collect button opens a confirmation; its positive button sends the request.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request runs asynchronously and the detail screen finishes only when it is done, so
        // the result code is read after this wait.
        LoggedIn.until(item::isFinishing, "the collect request");
        assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
        // Passing the original detail intent lets receiveResult match the request code the
        // inventory screen used.
        shadowOf(inventory).receiveResult(detail, Activity.RESULT_OK, delivered(shadowOf(item).getResultIntent()));
    }

    /** A finger's tap at a point of the window. */
    private static void tap(View window, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time with the up 50 ms later, which makes a short tap rather
        // than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs any click handler the up event posted before the caller checks for started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
