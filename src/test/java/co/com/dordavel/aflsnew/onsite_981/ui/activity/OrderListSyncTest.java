package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.StandInServer;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LibraryFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocalStorages;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.facade.WorkOrdersFacade;
import co.com.dordavel.aflsnew.onsite_981.support.BackOfficeView;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The order list filled by the sync, and what a later sync brings. The host (SyncHost)
 * runs the sync adapter when the app requests a sync and answers the WebView connectivity probe; a tall phone
 * screen lays the whole list out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.ProbeWebView.class, qualifiers = "w360dp-h1600dp")
public class OrderListSyncTest {

    private static final String MAIN_CARD = "Reparación - N. 5002";
    private static final String OPEN = "Mantenimiento preventivo - N. 5001";
    private static final String OPEN_LATER = "Instalación - N. 5004";
    private static final String ON_HOLD = "Mantenimiento preventivo - N. 5003";
    private static final String OTHER_SPECIALISTS = "Reparación - N. 5005";

    private final List<ActivityController<DrawerMainActivity>> screens = new ArrayList<>();

    /**
     * The screens are closed at the end, as when the user leaves: the list fragment's receiver (registered with the
     * process-wide LocalBroadcastManager) would otherwise outlive the test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<DrawerMainActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * The first FullSync fills the list: the order in process on the main card (its directions button opens Google
     * Maps, Waze not being installed), the other open ones below, not the one on hold nor another specialist's. The
     * search box and the "closed jobs" filter narrow it.
     */
    @Test
    public void firstSyncFillsTheOrderListThatSearchAndFilterNarrow() throws Exception {
        try (LoggedIn app = synced()) {
            DrawerMainActivity main = open(app.dashboard).get();
            assertTrue(LoggedIn.shows(main, MAIN_CARD));
            assertTrue(LoggedIn.shows(main, OPEN));
            assertTrue(LoggedIn.shows(main, OPEN_LATER));
            assertFalse(LoggedIn.shows(main, ON_HOLD));
            assertFalse(LoggedIn.shows(main, OTHER_SPECIALISTS));
            main.findViewById(R.id.btnDirections).performClick();
            assertEquals("http://maps.google.com/maps?f=d&daddr=4.6584,-74.056&dirflg=d",
                    shadowOf(main).getNextStartedActivity().getDataString());

            Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
            MenuItem search = menu.findItem(R.id.search);
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery("ventilador", false);
            frames();
            assertTrue(LoggedIn.shows(main, ON_HOLD));
            assertFalse(LoggedIn.shows(main, OPEN));
            assertFalse(LoggedIn.shows(main, MAIN_CARD));
            search.collapseActionView();

            menu.performIdentifierAction(R.id.btnCloseJobs, 0);
            frames();
            assertFalse(LoggedIn.shows(main, MAIN_CARD));
            assertFalse(LoggedIn.shows(main, OPEN));
        }
    }

    /**
     * The network goes away: the connectivity check fails, the app works offline and shows the offline banner, and
     * pulling the list down does not sync. The network comes back: online again (though an image of the checked page
     * fails to load), the banner goes.
     */
    @Test
    public void lostNetworkTurnsTheAppOfflineAndPullToRefreshDoesNotSync() throws Exception {
        try (LoggedIn app = synced()) {
            ActivityController<DrawerMainActivity> screen = open(app.dashboard);
            DrawerMainActivity main = screen.get();
            View banner = main.findViewById(R.id.lblMessageOnline);
            assertEquals(View.GONE, banner.getVisibility());

            ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo connected = network.getActiveNetworkInfo();
            shadowOf(network).setActiveNetworkInfo(null);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertEquals(1, SyncHost.failProbes());
            assertFalse(SharedPreferencesEditor.getBoolean("isConnectedToNetwork"));
            screen.pause().resume();
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertTrue(appears(main, R.string.msg_mode_offline));

            pullToRefresh(main);
            assertEquals(1, SyncHost.failProbes());
            assertTrue(appears(main, R.string.msg_fail_connection));
            assertNull(SyncHost.requestedSync());

            shadowOf(network).setActiveNetworkInfo(connected);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertEquals(1, SyncHost.answerProbesWithABlockedImage());
            assertTrue(SharedPreferencesEditor.getBoolean("isConnectedToNetwork"));
            screen.pause().resume();
            assertEquals(View.GONE, banner.getVisibility());
        }
    }

    /**
     * The dispatcher gives tecnico a new order for later today, then an emergency one; pulling the list down syncs
     * them: the new order's notification opens that order (not the later emergency), a calendar event with a
     * reminder. The map card's usage records go to the server after a FullSync and are then deleted. (Which FullSync's upload takes them is left open: an earlier test's delayed
     * upload may run during this one.)
     */
    @Test
    public void pullToRefreshBringsANewOrderWithNotificationAndCalendarEvent() throws Exception {
        try (LoggedIn app = synced()) {
            DrawerMainActivity main = open(app.dashboard).get();
            long start = System.currentTimeMillis() + 3_600_000L;
            JsonObject order = dispatch(app.server, "Revisar tablero eléctrico", start, start + 3_600_000L, 0);
            JsonObject emergency = dispatch(app.server, "Fuga de gas", start, start + 3_600_000L, 1);
            long id = order.get("Id").getAsLong();

            pullToRefresh(main);
            assertEquals("the list's connection check", 1, SyncHost.answerProbes());
            assertEquals("the sync's connection check", 1, SyncHost.answerProbes());
            SyncHost.runRequestedSync();

            String title = main.getString(R.string.new_wo_notification_title_label)
                    + order.get("TicketID").getAsString();
            String emergencyTitle = main.getString(R.string.new_emergency_notification_title_label) + " #"
                    + emergency.get("TicketID").getAsString();
            LoggedIn.until(() -> notification(title) != null && notification(emergencyTitle) != null,
                    "the new order's and the emergency's notifications");
            Intent[] opens = shadowOf(notification(title).contentIntent).getSavedIntents();
            Intent tapped = opens[opens.length - 1];
            DrawerMainActivity fromNotification = open(tapped).get();
            Intent detail = shadowOf(fromNotification).getNextStartedActivity();
            assertEquals(WorkDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(id, detail.getLongExtra(DrawerMainActivity.WORK_ORDER_ID, 0));

            ContentValues event = inserted(Events.CONTENT_URI, Events.TITLE, "Revisar tablero eléctrico");
            assertEquals(start / 1000, event.getAsLong(Events.DTSTART) / 1000);
            long eventId = new WorkOrdersFacade().get(id).getCalendarEventID();
            ContentValues reminder = inserted(Reminders.CONTENT_URI, Reminders.EVENT_ID, String.valueOf(eventId));
            assertEquals(15, (int) reminder.getAsInteger(Reminders.MINUTES));

            LoggedIn.until(() -> listMapUsed(app.server) && LocalStorages.getInstance().getLocalStorage().isEmpty(),
                    "the list's map usage uploaded and deleted");
        }
    }

    /** A specialist without a vehicle: the FullSync reply's VehicleType is null, and the orders still come in. */
    @Test
    public void aSpecialistWithoutAVehicleStillGetsTheOrders() throws Exception {
        StandInServer server = BackOfficeView.start(data -> data.getAsJsonArray("Users")
                .forEach(user -> user.getAsJsonObject().remove("VehicleType")));
        try (LoggedIn app = LoggedIn.login(server)) {
            SyncHost.runRequestedSync();
            LoggedIn.until(() -> WorkOrders.getInstance().existWorkOrder(1004), "the first sync's orders");
        }
    }

    /** Logged in, and the first sync the login requested run by the host: orders stored, libraries downloaded. */
    private static LoggedIn synced() throws Exception {
        LoggedIn app = LoggedIn.login();
        try {
            SyncHost.runRequestedSync();
            LoggedIn.until(() -> {
                Library library = LibraryFacade.getInstance().get();
                return library.isWorkFlowSync() && library.isSurveySync() && library.isAdditionalFieldsSync()
                        && WorkOrders.getInstance().existWorkOrder(1004);
            }, "the first sync");
            LoggedIn.settle();
            return app;
        } catch (Exception | Error e) {
            app.close();
            throw e;
        }
    }

    private ActivityController<DrawerMainActivity> open(Intent intent) {
        ActivityController<DrawerMainActivity> screen =
                Robolectric.buildActivity(DrawerMainActivity.class, intent).setup();
        screens.add(screen);
        return screen;
    }

    /**
     * The user pulls the list down. The widget takes the gesture and starts its spinner; its animation, which ends
     * with the refresh listener, is not run by Robolectric, so the listener is called as the animation's end does.
     */
    private static void pullToRefresh(DrawerMainActivity main) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        long now = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 610; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue("the list takes the pull", swipe.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The dispatcher creates an order for tecnico on the back office. */
    private static JsonObject dispatch(StandInServer server, String subject, long start, long end, int emergency)
            throws IOException {
        HttpURLConnection http =
                (HttpURLConnection) new URL(server.getUrl() + "mobv1/workorders.svc/json/Create").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"Username\":\"" + LoggedIn.USER + "\",\"Password\":\"" + LoggedIn.PASSWORD
                    + "\",\"defaultAuth\":\"" + LoggedIn.PROVIDER
                    + "\",\"workOrder\":{\"Service\":{\"Id\":12},\"Subject\":\"" + subject
                    + "\",\"IsEmergency\":" + emergency
                    + ",\"Address\":\"Carrera 7 # 32-16, Bogotá\",\"Latitude\":4.6165,\"Longitude\":-74.0686,"
                    + "\"TentativeAttentionStartDate\":\"/Date(" + start + ")/\",\"TentativeAttentionEndDate\":\"/Date("
                    + end + ")/\"}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(HttpURLConnection.HTTP_OK, http.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("CreateResult");
        } finally {
            http.disconnect();
        }
    }

    /** The server has a usage record of the list's map card for tecnico. */
    private static boolean listMapUsed(StandInServer server) {
        for (JsonElement record : server.mapsUsage()) {
            JsonObject used = record.getAsJsonObject();
            if ("Listado de ordenes".equals(used.get("FunctionalityName").getAsString())
                    && used.get("UserId").getAsLong() == 10) {
                return true;
            }
        }
        return false;
    }

    private static Notification notification(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        return null;
    }

    /** The values the app inserted into the device's provider at uri with key = value. */
    private static ContentValues inserted(Uri uri, String key, String value) {
        for (ShadowContentResolver.InsertStatement insert
                : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            if (uri.equals(insert.getUri()) && value.equals(insert.getContentValues().getAsString(key))) {
                return insert.getContentValues();
            }
        }
        throw new AssertionError("nothing inserted at " + uri + " with " + key + " = " + value);
    }

    /** The in-app message shows within 10 s (messages queue up, each shown for a few seconds). */
    private static boolean appears(DrawerMainActivity main, int message) {
        for (int i = 0; i < 20 && !LoggedIn.shows(main, main.getString(message)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return LoggedIn.shows(main, main.getString(message));
    }

    /** Lets the main looper run the next frames (a list re-laid out after its data changed). */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
