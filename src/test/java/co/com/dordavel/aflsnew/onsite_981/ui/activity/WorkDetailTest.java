/*
 * Three Robolectric tests open order "5002" from the list after a first sync and exercise its
 * detail screen. The first checks the title, the current state, the next step and menu item 203's
 * title. It then follows row 2 to the job information screen and row 9 to a dial intent for the
 * contact number. The second follows row 13 to the CI page and checks that its WebView loads the
 * server's CI update URL with a token. It also checks that no connection error is shown. The third
 * checks the directions button's white fill and the navigation intent a map tap starts. Once the
 * extra navigation package is installed, the same tap starts its own URI instead.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An order opened from the list and its detail, its CI page, and navigating to it. */
@RunWith(RobolectricTestRunner.class)
public class WorkDetailTest {

    @Test
    public void orderOpenedFromTheListShowsItsDetail() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            WorkDetailActivity detail = Orders.open(Orders.firstSync(app), "5002");
            View screen = detail.getWindow().getDecorView();
            assertNotNull(Orders.find(screen, "Reparación - N. 5002"));
            assertNotNull(Orders.find(screen, "Trabajo en curso en el sitio"));
            assertNotNull(Orders.find(screen, "Finalizar"));
            // Item id 203 is looked up directly; its title for this order's state is "Pausar
            // atención".
            assertEquals("Pausar atención", Orders.menu(detail, R.id.toolBarDetail).findItem(203).getTitle());

            Orders.tapRow(detail, 2);
            JobInformationActivity information = Orders.next(detail, JobInformationActivity.class);
            assertTrue(LoggedIn.shows(information, "Equipo sin enfriar en sala de servidores"));
            Orders.tapRow(detail, 9);
            // Row 9 starts an ACTION_DIAL intent with a tel: URI, which lets the user confirm
            // before calling.
            Intent dial = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:6015550101", dial.getDataString());
        }
    }

    @Test
    public void ciRowOpensTheCiPageWithATokenFromTheServer() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            WorkDetailActivity detail = Orders.open(Orders.firstSync(app), "5002");
            Orders.tapRow(detail, 13);
            // The first settle lets the tap start the page; the second lets the page fetch its
            // token from the server before the URL is read.
            LoggedIn.settle();
            CIConfigurationActivity page = Orders.next(detail, CIConfigurationActivity.class);
            LoggedIn.settle();

            WebView web = page.findViewById(R.id.webViewConfiguration);
            // Only the prefix is compared, since the token's value comes from the server; the id
            // in the query is CI-2041.
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(app.server.getUrl() + "cmdb/ci/update?id=CI-2041&token="));
            assertFalse(LoggedIn.shows(page, page.getString(R.string.error_connection_server)));
        }
    }

    @Test
    public void mapTapNavigatesWithMapsOrWithWazeWhenInstalled() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            WorkDetailActivity detail = Orders.open(Orders.firstSync(app), "5002");
            View map = detail.findViewById(R.id.viewMap);
            // the directions button keeps its white fill under the text drawn in the company colour
            GradientDrawable button = (GradientDrawable) detail.findViewById(R.id.relativeButton).getBackground();
            // The fill is read from the button background's color state list, default state.
            assertEquals(Color.WHITE, button.getColor().getDefaultColor());
            map.performClick();
            Intent maps = shadowOf(detail).getNextStartedActivity();
            // With no other navigation app installed, the tap sends a directions URI for the
            // order's coordinates to the maps package.
            assertEquals("http://maps.google.com/maps?f=d&daddr=4.6584,-74.056&dirflg=d", maps.getDataString());
            assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());

            PackageInfo waze = new PackageInfo();
            waze.packageName = "com.waze";
            shadowOf(detail.getPackageManager()).installPackage(waze);
            map.performClick();
            assertEquals("waze://?ll=4.6584,-74.056&navigate=yes", shadowOf(detail).getNextStartedActivity().getDataString());
        }
    }
}
