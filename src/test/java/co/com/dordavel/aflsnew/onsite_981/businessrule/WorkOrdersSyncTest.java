/*
 * Checks how work orders in a FullSync reply are stored, filtered and read back, without a server.
 * sync wraps the given reply elements in a JSONArray and passes them to
 * WorkOrderResponse.processWorkOrder. The tests then read the results through WorkOrdersFacade and
 * WorkOrders.getInstance(). The @Before step must store the logged-in specialist (ME) before any
 * sync, because orders are kept or dropped by comparing their attendant with that id. The last
 * test sends a stored order back out through ReviewsSender.toGSON to check that its dates keep the
 * same milliseconds.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.constant.WorkOrderStateEnum;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineState;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderSummary;
import co.com.dordavel.aflsnew.onsite_981.entity.sync.ReviewsSender;
import co.com.dordavel.aflsnew.onsite_981.facade.WorkOrdersFacade;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.remote.response.WorkOrderResponse;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Work orders arriving in a FullSync reply (WorkOrderResponse → WorkOrders.updateSync, stored through
 * WorkOrderProvider) and read back by the list and detail screens' WorkOrdersFacade, and the same
 * order written back for the next FullSync (ReviewsSender.toGSON).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkOrdersSyncTest {

    /**
     * ME is the specialist id stored as the logged-in user, and OTHER is any different id, so
     * orders attended by OTHER count as someone else's.
     */
    private static final long ME = 7;
    private static final long OTHER = 8;

    private WorkOrdersFacade facade;

    @Before
    public void loggedIn() throws Exception {
        // Runs before each test so that every sync has a logged-in specialist whose id it can
        // match against each order's Attendant.Id.
        LoggedIn.storeUser(ME);
        // WorkOrderSync stores the reply's LastRequest before the reply is processed.
        LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext()).setLastRequestDate(new Date());
        facade = new WorkOrdersFacade();
    }

    @Test
    public void fullSyncKeepsOnlyTheLoggedInSpecialistsOrdersAndListsThem() throws Exception {
        // This reply holds two orders for different attendants, so only 101 should be stored.
        sync(event(101, ME, 0, "Cambiar medidor"), event(102, OTHER, 0, "Orden ajena"));

        WorkOrder stored = facade.get(101);
        assertNotNull(stored);
        assertEquals("Cambiar medidor", stored.getSubject());
        assertEquals(ME, stored.getIdSpecialist());
        assertEquals("Open", stored.getState().getName());
        // The order was sent as "/Date(millis)/" for today at 10:00, so it should parse back to
        // exactly those milliseconds.
        assertEquals(today(10), stored.getTentativeAttentionStartDate().getTime());
        assertNull("an order assigned to another specialist is not kept", facade.get(102));

        // only fails unless the list has exactly one row, so this also proves that 102 is missing
        // from the list.
        WorkOrderSummary row = only(facade.getAllWorkOrdersList());
        assertEquals(101, row.getId());
        assertEquals("T-101", row.getTicket());
        assertEquals(today(10), row.getStartDate().getTime());
        // The list screen: open and in-process orders by date, and its search box.
        assertEquals(101, only(facade.getAllOrder(0, 1, 1)).getId());
        // The term appears in 101's subject ("Cambiar medidor"), and exactly one row is expected
        // back.
        assertEquals(101, only(facade.searchWorkOrders("medidor")).getId());
    }

    @Test
    public void fullSyncDropsAStoredOrderThatNowHasNoAttendant() throws Exception {
        sync(event(101, ME, 0, "Cambiar medidor"), event(103, ME, 0, "Revisar acometida"));

        // The second reply sends 101 with a JSON null attendant and does not mention 103. Only 101
        // should go, so an order absent from a reply stays stored.
        sync(event(101, null, 0, "Cambiar medidor"));

        assertFalse(WorkOrders.getInstance().existWorkOrder(101));
        assertTrue(WorkOrders.getInstance().existWorkOrder(103));
    }

    @Test
    public void storedOrderIsUpdatedOnlyWhenOldAndNewSubStatesAreWorkflowStates() throws Exception {
        // Registers sub-states 11 and 12 as workflow states; 99 is never registered.
        workflowState(11);
        workflowState(12);
        sync(event(101, ME, 11, "Cambiar medidor"));

        // Moving from 11 to 12 goes between two registered states, so the new subject and
        // sub-state are stored.
        sync(event(101, ME, 12, "Cambiar medidor y sello"));
        assertEquals("Cambiar medidor y sello", facade.get(101).getSubject());
        assertEquals(12, facade.get(101).getSubStateId());

        // 99 is not a workflow state, so this update is ignored and the order keeps subject and
        // sub-state 12.
        sync(event(101, ME, 99, "Subestado desconocido"));
        assertEquals("Cambiar medidor y sello", facade.get(101).getSubject());
        assertEquals(12, facade.get(101).getSubStateId());
    }

    /**
     * An open order has no end date yet: it is stored with its scheduled end, and the detail screen's later
     * changes to it are written.
     */
    @Test
    public void anOrderWithoutAnEndDateIsStoredAndTakesLocalChanges() throws Exception {
        JSONObject event = event(101, ME, 0, "Cambiar medidor");
        // With EndDate removed, the order carries only its scheduled end (today at 12:00), which
        // should be stored on its own.
        event.getJSONObject("Entity").remove("EndDate");
        event.getJSONObject("Entity").put("SchedulerAttentionEndDate", wire(today(12)));
        sync(event);

        WorkOrder stored = facade.get(101);
        assertNotNull(stored);
        assertEquals(today(12), stored.getSchedulerAttentionEndDate().getTime());
        stored.setSubject("Cambiar sello");
        // Expects update to return 1 for the order stored by the sync, and the facade to read the
        // new subject back.
        assertEquals(1, WorkOrders.getInstance().update(stored));
        assertEquals("Cambiar sello", facade.get(101).getSubject());
    }

    @Test
    public void wireDatesComeBackUnchangedInTheNextFullSync() throws Exception {
        long start = today(10);
        JSONObject event = event(101, ME, 0, "Cambiar medidor");
        // The server may add a zone offset; the milliseconds are UTC either way.
        event.getJSONObject("Entity").put("TentativeAttentionStartDate", "/Date(" + start + "-0500)/");
        sync(event);

        // A note marks the order to send (ReviewsFacade.add → setToSync); WorkOrderSync then reads
        // the open orders and writes each one with ReviewsSender.
        WorkOrders.getInstance().setToSync(101);
        WorkOrder toSend = only(WorkOrders.getInstance().getWorkOrdersByState("Open"));
        assertEquals(WorkOrderStateEnum.Unsynchronized, toSend.getSync());
        ReviewsSender sender = new ReviewsSender();
        sender.setWorkOrder(toSend);
        JsonObject entity = sender.toGSON().getAsJsonObject("Entity");

        assertEquals(101, entity.get("Id").getAsLong());
        assertEquals(ME, entity.getAsJsonObject("Attendant").get("Id").getAsLong());
        assertEquals("Open", entity.getAsJsonObject("State").get("Name").getAsString());
        // The offset is dropped on the way out: the date goes back as "/Date(start)/", with the
        // same milliseconds as were received.
        assertEquals("/Date(" + start + ")/", entity.get("TentativeAttentionStartDate").getAsString());
        // The end and creation dates come from event (11:00 and 8:00) and go back out unchanged as
        // well.
        assertEquals("/Date(" + today(11) + ")/", entity.get("TentativeAttentionEndDate").getAsString());
        assertEquals("/Date(" + today(8) + ")/", entity.get("CreationDate").getAsString());
    }

    /**
     * Each call is one separate reply, and its elements are processed in the order given.
     */
    private static void sync(JSONObject... events) {
        JSONArray array = new JSONArray();
        for (JSONObject event : events) {
            array.put(event);
        }
        new WorkOrderResponse().processWorkOrder(array);
    }

    /** One element of the FullSync reply's WorkOrders array; a null attendant is sent as JSON null. */
    private static JSONObject event(long id, Long attendant, long subStateId, String subject) throws Exception {
        // Builds a complete order: open state (Id 1), ticket "T-" plus its id, created at 8:00,
        // attended from 10:00 to 11:00, with no attachments or additional values.
        JSONObject entity = new JSONObject()
                .put("Id", id)
                .put("TicketID", "T-" + id)
                .put("Subject", subject)
                .put("Description", "Medidor averiado")
                .put("Address", "Calle 10 # 20-30")
                .put("ClientName", "Acme")
                .put("ClientCompany", "Acme SA")
                .put("ContactName", "Ana")
                .put("ContactEmail", "ana@acme.test")
                .put("ContactPhone", "3001234567")
                .put("ServiceName", "Medidores")
                .put("Attendant", attendant == null ? JSONObject.NULL : new JSONObject().put("Id", attendant))
                .put("State", new JSONObject().put("Id", 1).put("Name", "Open"))
                .put("SubStateId", subStateId)
                .put("CreationDate", wire(today(8)))
                .put("ChangeDate", wire(today(8)))
                .put("EndDate", wire(today(11)))
                .put("SchedulerAttentionStartDate", wire(today(10)))
                .put("TentativeAttentionStartDate", wire(today(10)))
                .put("TentativeAttentionEndDate", wire(today(11)))
                .put("Attachments", new JSONArray())
                .put("AdditionalValues", new JSONArray());
        // Each array element wraps the order under "Entity" next to an empty "Reviews" array.
        return new JSONObject().put("Entity", entity).put("Reviews", new JSONArray());
    }

    /**
     * Records a state machine state whose id equals the given sub-state id, in workflow 1 and
     * marked for the specialist role.
     */
    private static void workflowState(long id) {
        StateMachineState state = new StateMachineState();
        state.setStateMachineStateId(id);
        state.setWorkFLowId(1);
        state.setDisplayName("Paso " + id);
        state.setIsRoleSpecialist(1);
        StateMachineStates.getInstance().add(state);
    }

    /**
     * Uses the "/Date(ms)/" JSON date form with no zone offset; for example, 1000 becomes
     * "/Date(1000)/".
     */
    private static String wire(long millis) {
        return "/Date(" + millis + ")/";
    }

    /** Today at the given local hour, whole seconds (the app stores dates to the second). */
    private static long today(int hour) {
        // Keeps today's date in the default time zone and sets only the time, so today(10) is
        // today at 10:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Fails the test unless the list holds exactly one element, then returns that element.
     */
    private static <T> T only(List<T> list) {
        assertEquals(1, list.size());
        return list.get(0);
    }
}
