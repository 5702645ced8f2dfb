/*
 * Checks three stages of tracking for the stored user ME, with the Joda clock fixed at 10:00
 * today. The first stage is availability windows deciding whether now is tracked. The second is
 * LocationService turning fixes into pending points. The third is a FullSync reply marking only
 * the sent points as synced. The @Before and @After methods fix and then restore the clock around
 * each test. The helpers build reply JSON in the /Date(ms)/ form: hours are today's date at a
 * given time, and days are Calendar's day-of-week numbers.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.AvailabilitySync;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.LocationConfiguration;
import co.com.dordavel.aflsnew.onsite_981.location.service.LocationService;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.remote.response.FullSyncResponse;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.FullSyncVO;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTimeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Background tracking and the points' trip to the server: availability windows from the
 * FullSync reply, the fixes LocationService keeps, and which pending points a FullSync sends and
 * then marks as synced. The clock the availability rules read (Joda) stands at 10:00 today.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    /**
     * The same id is used for the stored user, for each window's SpecialistId and for the order's
     * attendant, so the built data belongs to the logged-in user.
     */
    private static final long ME = 7;

    @Before
    public void loggedInAtTenToday() throws Exception {
        LoggedIn.storeUser(ME);
        // Only Joda's clock is fixed. Calendar and System.currentTimeMillis keep real time, and
        // both today() and the date check in the third test read that real time.
        DateTimeUtils.setCurrentMillisFixed(today(10, 0));
    }

    @After
    public void realClock() {
        // Puts the system clock back, so the fixed time does not carry over into other tests in
        // the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void availabilityWindowsFromTheFullSyncReplyDecideWhetherNowIsTracked() throws Exception {
        // The 9–11 window today contains the fixed 10:00, so now is tracked.
        new AvailabilitySync().syncAvailabilities(windows(window(thisDay(), 9, 11)));
        assertTrue(Availabilities.getInstance().hasAvailabilityNow());

        // A new reply replaces the stored windows: later today, or the same hours on another day.
        new AvailabilitySync().syncAvailabilities(windows(window(thisDay(), 10, 12), window(thisDay() % 7 + 1, 9, 11)));
        // False shows the earlier 9–11 window no longer counts. Of the new windows, 10–12 begins
        // exactly at the fixed time, and the other falls on the next weekday, since thisDay() % 7
        // + 1 maps 7 to 1 and any other day d to d + 1.
        assertFalse(Availabilities.getInstance().hasAvailabilityNow());
    }

    @Test
    public void trackingKeepsFixesOnlyInsideAWindowAndFlagsInaccurateOnes() throws Exception {
        LocationConfiguration configuration = new LocationConfiguration();
        configuration.setPriority(100);
        // Accuracy 20 is the limit the badPoint flag is judged against: the 5 m fixes below stay
        // good and the 50 m fix is flagged.
        configuration.setAccuracy(20);
        LocationConfigurations.getInstance().add(configuration);
        new AvailabilitySync().syncAvailabilities(windows(window(thisDay(), 9, 11)));
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // t is 10:00 today, inside the 9–11 window; the later fixes are offset from it in
        // milliseconds.
        long t = today(10, 0);

        service.onLocationChanged(fix(4.60000, 5, t));
        // Same place at +10 s but with 50 m accuracy: kept, and flagged as point 1 below.
        service.onLocationChanged(fix(4.60000, 50, t + 10_000));
        // The service reports every fix as standing still: one within a minute of the previous fix
        // is dropped, a move after that is kept.
        service.onLocationChanged(fix(4.60030, 5, t + 20_000));
        // +120 s is well over a minute after the last kept fix at +10 s, so this move is stored as
        // the third point.
        service.onLocationChanged(fix(4.60060, 5, t + 120_000));

        List<co.com.dordavel.aflsnew.onsite_981.entity.Location> points = Locations.getInstance().getPointsToSync();
        // Three of the four fixes remain: the one at +20 s was dropped.
        assertEquals(3, points.size());
        assertTrue(points.get(0).getMetadata().contains("badPoint:false"));
        assertTrue(points.get(1).getMetadata().contains("badPoint:true"));
        // The third point is identified by its latitude as the +120 s fix.
        assertEquals(4.60060, points.get(2).getLatitude(), 1e-9);

        // With only a 12–13 window, the fixed 10:00 is outside any window, so the next fix is not
        // stored and the count stays at 3.
        new AvailabilitySync().syncAvailabilities(windows(window(thisDay(), 12, 13)));
        service.onLocationChanged(fix(4.60200, 5, t + 240_000));
        assertEquals(3, Locations.getInstance().getToSyncCount());
    }

    @Test
    public void fullSyncSendsTheOldestHundredPendingPointsAndMarksOnlyThoseSynced() throws Exception {
        // add returns the new point's id; the asserts below expect the ids of all 150 points to
        // run on consecutively from first.
        long first = Locations.getInstance().add(-74.0, 4.6, 5, "{}");
        for (int i = 1; i < 150; i++) {
            Locations.getInstance().add(-74.0, 4.6 + i / 10000.0, 5, "{}");
        }

        // WorkOrderSync.sendDataWorkOrders sends at most 100 of the pending points.
        List<JsonObject> sent = Locations.getInstance().getToSync(0, 100);
        // 150 are pending and 100 are requested, so exactly 100 come back, in id order starting at
        // the oldest.
        assertEquals(100, sent.size());
        assertEquals(first, sent.get(0).get("Id").getAsLong());
        assertEquals(first + 99, sent.get(99).get("Id").getAsLong());
        String date = sent.get(0).get("Date").getAsString();
        assertTrue(date, date.matches("/Date\\(\\d+\\)/"));
        // Non-digits are stripped to leave the millis, which must lie within 60 s of the real
        // clock. The test therefore expects the real time here, not the 10:00 fixed for Joda.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(date.replaceAll("\\D", ""))) < 60_000);

        // The request carries the 100 points just read, and these are the only points the reply
        // may mark as synced.
        FullSyncVO request = new FullSyncVO("ARANDA", null, "Tecnico", null, "tecnico", "Clave123", "", "Android",
                true, sent, "");
        // WorkOrderSync stores the reply's LastRequest, then hands the reply over; it is processed
        // on a thread of its own.
        LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext()).setLastRequestDate(new Date());
        // A snapshot of the live threads is taken before processing, so any thread that
        // processResponse starts can be told apart and joined afterwards.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        new FullSyncResponse().processResponse(reply(), request);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Timer threads are skipped because a java.util.Timer thread does not end on its own,
            // and joining one would only wait out the full 10 s.
            if (!running.contains(thread) && !thread.getName().startsWith("Timer-")) {
                thread.join(10_000);
            }
        }

        // An empty stored sync error shows that processing ended without an exception.
        assertEquals("", SharedPreferencesEditor.getString("sync_messagge_exception"));
        // 150 − 100 = 50 points stay pending, and the oldest of them is first + 100, so exactly
        // the sent points were marked.
        assertEquals(50, Locations.getInstance().getToSyncCount());
        assertEquals(first + 100, Locations.getInstance().getToSync(0, 100).get(0).get("Id").getAsLong());
    }

    /** A FullSync reply (code 200 entity) with nothing to reload and one unchanged order of mine. */
    private static JSONObject reply() throws Exception {
        // One order attended by ME, scheduled to start at 10:00 and end at 11:00 today, with empty
        // Attachments and AdditionalValues.
        JSONObject order = new JSONObject()
                .put("Id", 101).put("TicketID", "101").put("Subject", "Cambiar medidor")
                .put("Attendant", new JSONObject().put("Id", ME))
                .put("State", new JSONObject().put("Id", 1).put("Name", "Open"))
                .put("CreationDate", wire(today(8, 0))).put("ChangeDate", wire(today(8, 0)))
                .put("EndDate", wire(today(11, 0))).put("SchedulerAttentionStartDate", wire(today(10, 0)))
                .put("Attachments", new JSONArray()).put("AdditionalValues", new JSONArray());
        JSONObject entity = new JSONObject()
                .put("ReloadWorkflows", false).put("ReloadSurvey", false).put("ReloadFields", false)
                .put("ReloadSettings", false)
                .put("Stock", new JSONArray())
                .put("VehicleType", new JSONObject().put("Id", 1).put("TransportMode", "Car").put("TransitModes", new JSONArray()))
                .put("WorkOrders", new JSONArray().put(new JSONObject().put("Entity", order).put("Reviews", new JSONArray())))
                .put("Availabilities", new JSONArray());
        return new JSONObject().put("FullSyncronizationResult", new JSONObject().put("Code", ServerResponseCodes.SUCCESS).put("Entity", entity));
    }

    private static Location fix(double latitude, float accuracy, long time) {
        // Longitude is fixed at -74.0, so only latitude moves; a step of 0.0003° in latitude is
        // about 33 m.
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(-74.0);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    /** The reply's "Availabilities": groups, each with its own "Availabilities" array. */
    private static JSONArray windows(JSONObject... windows) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject window : windows) {
            list.put(window);
        }
        // All the windows go into a single group's array, and that group is wrapped in the
        // top-level array of groups.
        return new JSONArray().put(new JSONObject().put("Availabilities", list));
    }

    private static JSONObject window(int day, int fromHour, int toHour) throws Exception {
        // Id is day * 100 + start hour, e.g. day 3 from 9 gives 309, so the windows built here get
        // distinct ids. StartDay equals EndDay, so each window covers one day, and its hours are
        // sent as full timestamps of today.
        return new JSONObject().put("Id", day * 100 + fromHour).put("SpecialistId", ME)
                .put("StartDay", day).put("EndDay", day)
                .put("StartHour", wire(today(fromHour, 0))).put("EndHour", wire(today(toHour, 0)));
    }

    private static int thisDay() {
        // Calendar numbers the days 1 for Sunday through 7 for Saturday, read from the real clock.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    private static String wire(long millis) {
        // Same form that JSONUtils.getJsonFromDate writes and that its date pattern parses.
        return "/Date(" + millis + ")/";
    }

    private static long today(int hour, int minute) {
        // Takes today's real date and sets the given hour and minute, with seconds and millis
        // zeroed, e.g. today(10, 0) is 10:00:00.000 local time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
