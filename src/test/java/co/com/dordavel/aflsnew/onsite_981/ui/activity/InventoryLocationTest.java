/*
 * Exercises the inventory screens end to end under Robolectric against a local HTTP server
 * (StandInServer) that holds the stock data. Each screen is built from the intent the previous tap
 * started, read with shadowOf(...).getNextStartedActivity, so every step depends on the tap before
 * it. The first test goes from the drawer's inventory item to the warehouse list, its name filter,
 * the stock search in one warehouse and an item's detail. The second test serves a copy of the
 * default data with 35 extra products so that a search spans three pages. The helpers lay a
 * RecyclerView out at a fixed size so that its rows exist before they are tapped or scrolled.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import backend.StandInServer;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stock in the warehouses, from the drawer's inventory item: the warehouse list (list tab, filtered by
 * name), the stock search in one warehouse, and an item's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryLocationTest {

    @Test
    public void itemInAWarehouseIsFoundByName() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            DrawerMainActivity main = app.main();
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_inventory, 0);
            // Idling the main looper runs whatever the drawer action queued, so the list is ready
            // before it is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 3, 3);
            Intent open = shadowOf(main).getNextStartedActivity();
            // GPS off: the map tab would ask an outside geocoder for the user's address.
            shadowOf(main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            // As on a device, the screen is drawn (the pager makes its tabs) before the server's reply comes.
            InventoryLocationActivity[] screen = new InventoryLocationActivity[1];
            // setup() runs create, start, resume and the first layout inside the held block, so
            // the pager's tabs exist before any reply is handled.
            app.server.holdReplies(() -> screen[0] = Robolectric.buildActivity(InventoryLocationActivity.class, open).setup().get());
            InventoryLocationActivity locations = screen[0];
            RecyclerView warehouses = locations.findViewById(R.id.recyclerViewListinventory);
            // The adapter is set only once the held reply has been handled, so the count can be
            // read only after this wait.
            LoggedIn.until(() -> warehouses.getAdapter() != null, "the warehouses");
            assertEquals(2, warehouses.getAdapter().getItemCount()); // the closed one is left out

            MenuItem search = ((Toolbar) locations.findViewById(R.id.toolBarInventoryLocation)).getMenu().findItem(R.id.search);
            // The search item is expanded first, as a user's tap would expand it; setQuery with
            // submit false fires only the text-change listener.
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery("norte", false);
            // Read at once, with no wait: the filter must narrow the list on the text change
            // itself, from two warehouses to the one matching "norte".
            assertEquals(1, warehouses.getAdapter().getItemCount());
            tapFirst(warehouses);

            // Built from the intent the tap on the warehouse row started.
            SearchItemInventoryActivity stock = Robolectric.buildActivity(SearchItemInventoryActivity.class, next(locations)).setup().get();
            assertTrue(LoggedIn.shows(stock, "Bodega Norte"));
            ((TextView) stock.findViewById(R.id.txtSearch)).setText("filtro");
            RecyclerView found = stock.findViewById(R.id.recyclerInventory);
            LoggedIn.until(() -> found.getAdapter() != null, "the items found");
            assertEquals(1, found.getAdapter().getItemCount());
            tapFirst(found);

            // Built from the intent the tap on the found item started.
            InventoryItemDetailActivity item = Robolectric.buildActivity(InventoryItemDetailActivity.class, next(stock)).setup().get();
            assertTrue(LoggedIn.shows(item, "Filtro de aire"));
            assertEquals("15", ((TextView) item.findViewById(R.id.txtAvailable)).getText().toString());
            assertEquals(View.GONE, item.findViewById(R.id.btnCollect).getVisibility()); // view only
        }
    }

    /**
     * The stock search pages by 30 rows: a full page brings the next one at once; scrolling to the end asks
     * for the next page, and once a page comes back empty, scrolling asks for nothing more.
     */
    @Test
    public void searchPagesUntilAnEmptyPage() throws Exception {
        // Starts from the server's default data and appends 35 products to location 82, all named
        // with "Tornillo", so that a search for "tornillo" matches 35 rows: 30 on page 1, 5 on
        // page 2, and none on page 3.
        JsonObject data = JsonParser.parseString(Files.readString(StandInServer.DEFAULT_DATA)).getAsJsonObject();
        for (int i = 1; i <= 35; i++) {
            JsonObject product = new JsonObject();
            product.addProperty("Id", 2000 + i);
            product.addProperty("LocationId", 82);
            product.addProperty("ProductId", 2000 + i);
            product.addProperty("ProductName", "Tornillo " + i);
            product.addProperty("Sku", "TOR-" + i);
            product.addProperty("Stock", 100);
            product.addProperty("DateMovement", "/Date(1748444400000)/");
            data.getAsJsonArray("Products").add(product);
        }
        // The file is deleted in the finally block, even when the login or an assertion fails.
        Path file = Files.createTempFile("backoffice", ".json");
        Files.writeString(file, data.toString());
        try (LoggedIn app = LoggedIn.login(StandInServer.start(0, file))) {
            // Built by hand with the same extras the warehouse list sends, so the search screen
            // opens without going through the drawer.
            Intent open = new Intent(app.main(), SearchItemInventoryActivity.class) // as the warehouse list opens it
                    .putExtra("address", "Autopista Norte # 170-10, Bogotá").putExtra("name", "Bodega Norte").putExtra("id_location", 82L);
            SearchItemInventoryActivity stock = Robolectric.buildActivity(SearchItemInventoryActivity.class, open).setup().get();
            View progress = stock.findViewById(R.id.progressSync);
            RecyclerView found = stock.findViewById(R.id.recyclerInventory);
            ((TextView) stock.findViewById(R.id.txtSearch)).setText("tornillo");
            // 35 = 30 + 5. Page 1 came back full, so page 2 was asked for without any scroll.
            LoggedIn.until(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 35, "pages 1 and 2");
            // Settling lets the end of page 2 run, so the progress view is checked after it is
            // hidden and not while it is being hidden.
            LoggedIn.settle();
            assertEquals(View.GONE, progress.getVisibility());

            // Without a measured size the list lays out no rows and the scroll has nothing to
            // move.
            layout(found);
            // 100_000 pixels is far past the 35 rows, so the scroll reaches the end of the list.
            found.scrollBy(0, 100_000);
            // Checked without waiting: the scroll itself must show the progress view when it asks
            // for page 3.
            assertEquals(View.VISIBLE, progress.getVisibility()); // page 3 asked for
            LoggedIn.until(() -> progress.getVisibility() == View.GONE, "page 3");
            // Still 35 rows, because page 3 came back empty.
            assertEquals(35, found.getAdapter().getItemCount());

            // Scrolls back and then to the end again; this time no request is expected, because
            // the last page was empty.
            found.scrollBy(0, -500);
            found.scrollBy(0, 100_000);
            assertEquals(View.GONE, progress.getVisibility()); // nothing more asked for
        } finally {
            Files.delete(file);
        }
    }

    /**
     * Lays the list out first; without a layout there is no view holder and
     * findViewHolderForAdapterPosition(0) returns null.
     */
    private static void tapFirst(RecyclerView list) {
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /**
     * A fixed 1080x1920 EXACTLY size, so that a list which never got a real window still lays out
     * rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Returns the next started intent and removes it from the shadow's queue, or null if nothing
     * was started.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
