package co.com.dordavel.aflsnew.onsite_981.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.InventoryLocationActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.SearchItemInventoryActivity;
import co.com.dordavel.aflsnew.onsite_981.util.MarkerOSM;

import com.google.android.material.navigation.NavigationView;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The warehouse screen's map tab: the inventory locations as markers; a location's info window opens the search of its stock. */
@RunWith(RobolectricTestRunner.class)
public class MapInventoryLocationFragmentTest {

    @Test
    public void mapTabShowsActiveLocationsAndOpensTheSearchOfOne() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            DrawerMainActivity main = app.main();
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_inventory, 0);
            LoggedIn.settle();
            ListView options = null;
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                options = fragment instanceof ListSparePartsResumeFragment ? ((ListSparePartsResumeFragment) fragment).getListView() : options;
            }
            options.performItemClick(options.getChildAt(3), 3, 3);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(InventoryLocationActivity.class.getName(), next.getComponent().getClassName());

            // The host has no outside network: osmdroid downloads no map tile; with location off the map tab
            // asks no outside geocoder for the user's address. The map stays blank; the markers are tested.
            Context context = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            // On a device the screen is laid out (which adds the tabs' fragments) before the server's answer comes.
            ActivityController<InventoryLocationActivity> opening = Robolectric.buildActivity(InventoryLocationActivity.class, next);
            app.server.holdReplies(opening::setup);
            InventoryLocationActivity screen = opening.get();
            ((ViewPager) screen.findViewById(R.id.container)).setCurrentItem(1);
            MapInventoryLocationFragment map = null;
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                map = fragment instanceof MapInventoryLocationFragment ? (MapInventoryLocationFragment) fragment : map;
            }
            MapView view = map.getView().findViewById(R.id.mapOSM);
            Map<Long, MarkerOSM> locations = new TreeMap<>();
            LoggedIn.until(() -> {
                for (Overlay overlay : view.getOverlays()) {
                    if (overlay instanceof MarkerOSM) {
                        locations.put(((MarkerOSM) overlay).getInventoryLocation().getId(), (MarkerOSM) overlay);
                    }
                }
                return !locations.isEmpty();
            }, "the locations on the map");
            // 83 is inactive.
            assertEquals("[81, 82]", locations.keySet().toString());

            // A tap on a marker opens its info window (osmdroid's default); a tap on the window opens the search.
            MarkerOSM norte = locations.get(82L);
            norte.showInfoWindow();
            norte.getInfoWindow().getView().performClick();
            Intent search = shadowOf(screen).getNextStartedActivity();
            assertEquals(SearchItemInventoryActivity.class.getName(), search.getComponent().getClassName());
            assertEquals(82L, search.getLongExtra("id_location", -1));
            assertEquals("Bodega Norte", search.getStringExtra("name"));
        }
    }
}
