package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.StockProduct;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The specialist's stock, which the first sync brings, under the drawer's inventory item, and a part of
 * that stock put on an order from the order's parts screen and used when the order closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.ProbeWebView.class)
public class SparePartsTest {

    @Test
    public void syncedStockIsListedAndAPartGoesOnAnOrder() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            DrawerMainActivity main = app.main();
            SyncHost.runRequestedSync();

            MyInventoryTotalActivity stock = stock(main);
            assertTrue(LoggedIn.shows(stock, "Filtro de aire"));
            assertTrue(LoggedIn.shows(stock, "CMP-0001"));

            main.setIdWOSelected(1002); // a tap on the order in the list
            main.changeToDetail();
            WorkDetailActivity order = Robolectric.buildActivity(WorkDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView rows = order.findViewById(R.id.list_detail);
            rows.getAdapter().getView(12, null, rows).findViewById(R.id.sparePartsCell).performClick();
            InventoryDetailActivity parts = Robolectric.buildActivity(InventoryDetailActivity.class,
                    shadowOf(order).getNextStartedActivity()).setup().get();
            ListView partsList = parts.findViewById(R.id.listViewInventoryDetail);
            assertEquals(0, partsList.getCount());

            AddInventoryActivity picker = pick(parts);
            ListView available = picker.findViewById(R.id.listViewAddInventory);
            assertEquals(2, available.getCount() - available.getHeaderViewsCount());
            available.performItemClick(null, position(available, "Filtro de aire"), 0);
            shadowOf(picker).clickMenuItem(R.id.action_done);
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            shadowOf(parts).receiveResult(shadowOf(parts).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            assertEquals(1, partsList.getCount());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(LoggedIn.shows(parts, "Filtro de aire"));

            // A part already on the order is not offered again.
            available = pick(parts).findViewById(R.id.listViewAddInventory);
            assertEquals(1, available.getCount() - available.getHeaderViewsCount());
            assertEquals(-1, position(available, "Filtro de aire"));

            // Closing the order uses the part: it goes up with the order and leaves the stock the server sends back.
            Orders.close(order);
            JsonArray used = Orders.serverOrder(app, 1002).getAsJsonArray("Products");
            assertEquals(1, used.size());
            assertEquals(61, used.get(0).getAsJsonObject().get("ProductId").getAsLong());
            stock = stock(main);
            assertTrue(LoggedIn.shows(stock, "4")); // the 5 air filters less the one used
            assertFalse(LoggedIn.shows(stock, "5"));
        }
    }

    /** The drawer's inventory item, then its whole-stock entry. */
    private static MyInventoryTotalActivity stock(DrawerMainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_inventory, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = main.findViewById(android.R.id.list);
        assertEquals(5, menu.getCount()); // the settings name a server with inventory locations
        menu.performItemClick(null, 2, 2);
        return Robolectric.buildActivity(MyInventoryTotalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The parts screen's add action opens the stock picker. */
    private static AddInventoryActivity pick(InventoryDetailActivity parts) {
        shadowOf(parts).clickMenuItem(R.id.action_add);
        Intent intent = shadowOf(parts).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddInventoryActivity.class, intent).setup().get();
    }

    private static int position(ListView list, String product) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (product.equals(((StockProduct) list.getItemAtPosition(i)).getNameStockProduct())) {
                return i;
            }
        }
        return -1;
    }
}
