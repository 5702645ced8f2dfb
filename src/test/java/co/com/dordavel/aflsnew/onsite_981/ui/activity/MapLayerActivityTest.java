/*
 * Drives the map layer screen from the drawer after a first sync. It waits for the server's two
 * layers to be listed, checks only the one named "Bodegas", downloads it and checks that its point
 * and a 16-pixel-wide icon are stored while layer 71 stays absent. It then deletes the layer
 * through a confirmation dialog and checks that the layer and its points are gone. Rows are found
 * by the text they show, not by their position.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LayerPoints;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Layers;
import co.com.dordavel.aflsnew.onsite_981.entity.LayerPoint;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map layers screen (drawer "layers"): list, choose, download points and icon, delete. */
@RunWith(RobolectricTestRunner.class)
public class MapLayerActivityTest {

    @Test
    public void chosenLayerIsDownloadedWithItsIconAndDeleted() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            SyncHost.runRequestedSync();
            DrawerMainActivity main = app.main();
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_layer, 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(MapLayerActivity.class.getName(), next.getComponent().getClassName());
            MapLayerActivity screen = Robolectric.buildActivity(MapLayerActivity.class, next).setup().get();
            RecyclerView list = screen.findViewById(R.id.recyclerLayer);
            // getChildCount counts the rows laid out, so the wait ends once both layers are shown.
            LoggedIn.until(() -> list.getChildCount() == 2, "the server's layers");
            // Neither layer is stored before one is chosen.
            assertFalse(Layers.getInstance().existLayer(71) || Layers.getInstance().existLayer(72));

            ((CheckBox) row(list, "Bodegas").findViewById(R.id.checkboxSync)).performClick();
            LoggedIn.tap(screen, R.string.lbl_layer_sync_btn);
            // The points and the icon path arrive separately, so the wait needs both: at least one
            // point, and a path on the first point.
            LoggedIn.until(() -> !LayerPoints.getInstance().findByLayerId(72).isEmpty()
                    && LayerPoints.getInstance().findByLayerId(72).get(0).getPathIcon() != null, "the layer download");
            LoggedIn.settle();
            assertFalse("only the chosen layer is downloaded", Layers.getInstance().existLayer(71));
            List<LayerPoint> points = LayerPoints.getInstance().findByLayerId(72);
            assertEquals(1, points.size());
            assertEquals("Bodega Puente Aranda", points.get(0).getName());
            // Compared with a tolerance of 1e-9, because the longitude is a double.
            assertEquals(-74.1123, points.get(0).getLongitud(), 1e-9);
            // The stand-in's 16x16 PNG, fetched from the layer's iconPath.
            assertEquals(16, BitmapFactory.decodeFile(points.get(0).getPathIcon()).getWidth());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.txtSync).getVisibility());

            row(list, "Bodegas").findViewById(R.id.btnDelete).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LoggedIn.settle();
            assertFalse(Layers.getInstance().existLayer(72));
            assertTrue(LayerPoints.getInstance().findByLayerId(72).isEmpty());
        }
    }

    /**
     * Searches only the rows that are attached and throws an AssertionError naming the missing
     * row, so a failure says which row is absent.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + name);
    }
}
