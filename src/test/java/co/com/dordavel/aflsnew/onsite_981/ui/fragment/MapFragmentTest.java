package co.com.dordavel.aflsnew.onsite_981.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LayerPoints;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.MapLayerActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.WorkDetailActivity;
import co.com.dordavel.aflsnew.onsite_981.util.MarkerOSM;
import co.com.dordavel.aflsnew.onsite_981.util.osm.MarkerLayerOSM;
import co.com.dordavel.aflsnew.onsite_981.util.osm.RadiusMarkerClusteringCustom;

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

/** The map tab of the order list (OpenStreetMap, the provider the stand-in's settings choose). */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Test
    public void mapTabShowsOrdersAndDownloadedLayerAndOpensAnOrder() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            SyncHost.runRequestedSync();
            // The host has no outside network (the tile servers cannot be reached here): osmdroid sees no
            // active network and downloads no tile, so the map stays blank; its overlays are what is tested.
            ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(network).setActiveNetworkInfo(null);
            DrawerMainActivity main = app.main();
            ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
            LoggedIn.settle();
            MapFragment map = null;
            for (Fragment list : main.getSupportFragmentManager().getFragments()) {
                for (Fragment fragment : list.getChildFragmentManager().getFragments()) {
                    map = fragment instanceof MapFragment ? (MapFragment) fragment : map;
                }
            }
            MapView view = map.getView().findViewById(R.id.mapOSM);
            Map<Long, MarkerOSM> orders = new TreeMap<>();
            for (Overlay overlay : view.getOverlays()) {
                if (overlay instanceof MarkerOSM) {
                    orders.put(((MarkerOSM) overlay).getWorkOrderSummary().getId(), (MarkerOSM) overlay);
                }
            }
            // tecnico's open and in-process orders; 1003 is on stand-by, 1005 is someone else's.
            assertEquals("[1001, 1002, 1004]", orders.keySet().toString());

            // Download the "Bodegas" layer on the layers screen; the map's layer list follows.
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_layer, 0);
            Intent layersIntent = shadowOf(main).getNextStartedActivity();
            MapLayerActivity layers = Robolectric.buildActivity(MapLayerActivity.class, layersIntent).setup().get();
            RecyclerView rows = layers.findViewById(R.id.recyclerLayer);
            LoggedIn.until(() -> rows.getChildCount() == 2, "the server's layers");
            ((CheckBox) rows.getChildAt(1).findViewById(R.id.checkboxSync)).performClick(); // "Bodegas"
            layers.findViewById(R.id.btnSync).performClick();
            LoggedIn.until(() -> !LayerPoints.getInstance().findByLayerId(72).isEmpty()
                    && LayerPoints.getInstance().findByLayerId(72).get(0).getPathIcon() != null, "the layer download");
            layers.finish();
            LoggedIn.settle();
            Spinner layerChoice = map.getView().findViewById(R.id.spinnerMap);
            assertEquals(2, layerChoice.getAdapter().getCount());
            // As on a device, the choice reaches the spinner's listener once, at the next layout (Robolectric's
            // shortcut would also call it at once, and the layer would load twice).
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
            layerChoice.setSelection(1);
            System.clearProperty("robolectric.useRealSpinnerSelection");
            // The tab sets the OSM map up twice (onViewCreated, then on selection); the last clusterer is in use.
            RadiusMarkerClusteringCustom points = null;
            for (Overlay overlay : view.getOverlays()) {
                points = overlay instanceof RadiusMarkerClusteringCustom ? (RadiusMarkerClusteringCustom) overlay : points;
            }
            RadiusMarkerClusteringCustom layerPoints = points;
            LoggedIn.until(() -> layerPoints.getItems().size() == 1, "the layer's points on the map");
            MarkerLayerOSM point = layerPoints.getItems().get(0);
            assertEquals("Bodega Puente Aranda", point.getTitle());
            assertEquals(4.6181, point.getPosition().getLatitude(), 1e-9);
            assertEquals(80, ((BitmapDrawable) point.getIcon()).getBitmap().getWidth());

            MarkerOSM order = orders.get(1001L);
            assertTrue(order.isInfoWindowShown());
            order.getInfoWindow().getView().performClick();
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(WorkDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(1001L, detail.getLongExtra(DrawerMainActivity.WORK_ORDER_ID, 0));
        }
    }
}
