/*
 * A single Robolectric test moves two orders through their workflow and checks the server after
 * each change. Order "5001" (id 1001) takes menu item 201 with the reason "Salida hacia el sitio".
 * After the connection probes are answered and the requested sync runs, the server shows
 * SubStateId 102, state Process and a review carrying that text. Order "5002" (id 1002) is closed
 * through its "Finalizar" button and the additional fields screen. A cancelled reason and a sync
 * reported meanwhile must leave that screen open. Choosing "Trabajo completado" and syncing then
 * finishes it with transition 205. The server then shows SubStateId 105, state Executed and the
 * review, and the detail offers no further step.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Moving orders through their workflow with a reason, and closing one through the additional fields screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SyncHost.ProbeWebView.class, Orders.ResultAtFinish.class})
public class StateChangeTest {

    @Test
    public void transitionFromTheMenuAndClosingReachTheServer() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            DrawerMainActivity main = Orders.firstSync(app);
            WorkDetailActivity registered = Orders.open(main, "5001");
            // The item with id 201 opens the reasons dialog that Orders.dialog() returns on the
            // next line.
            Orders.menu(registered, R.id.toolBarDetail).performIdentifierAction(201, 0);
            Orders.tapText(Orders.dialog(), "Salida hacia el sitio");
            // Probes are answered before the requested sync is run, so the sync has a connection
            // to use; the server is read only after it.
            SyncHost.answerProbes();
            SyncHost.runRequestedSync();
            JsonObject onTheWay = Orders.serverOrder(app, 1001);
            assertEquals(102, onTheWay.get("SubStateId").getAsLong());
            assertEquals("Process", onTheWay.getAsJsonObject("State").get("Name").getAsString());
            assertNotNull(Orders.review(onTheWay, "Salida hacia el sitio"));

            WorkDetailActivity detail = Orders.open(main, "5002");
            Orders.tapText(detail.getWindow().getDecorView(), "Finalizar");
            // The pending request is kept so Orders.deliverResult can later hand the fields
            // screen's result back to the detail.
            ShadowActivity.IntentForResult close = shadowOf(detail).getNextStartedActivityForResult();
            AdditionalFieldsActivity fields = Robolectric.buildActivity(AdditionalFieldsActivity.class, close.intent).setup().get();
            // The user cancels the reasons; a sync that runs meanwhile leaves the screen open.
            Orders.menu(fields, R.id.toolBarFields).performIdentifierAction(R.id.action_done, 0);
            Orders.tapText(Orders.dialog(), fields.getString(R.string.btnCancel));
            View progress = fields.findViewById(R.id.relativeProgress);
            // triggerObservers(true) then false reports a sync starting and ending; the progress
            // view must appear and then hide while the screen stays open.
            WorkOrders.getInstance().triggerObservers(true);
            LoggedIn.until(() -> progress.getVisibility() == View.VISIBLE, "the sync's progress");
            WorkOrders.getInstance().triggerObservers(false);
            LoggedIn.until(() -> progress.getVisibility() == View.GONE, "the sync's end");
            assertFalse(fields.isFinishing());
            Orders.menu(fields, R.id.toolBarFields).performIdentifierAction(R.id.action_done, 0);
            Orders.tapText(Orders.dialog(), "Trabajo completado");
            SyncHost.answerProbes();
            SyncHost.runRequestedSync();
            // The closing screen finishes only after the chosen reason has synced.
            LoggedIn.until(fields::isFinishing, "the closing screen to finish");
            // The ResultAtFinish shadow from the class's Config captures the code and data the
            // fields screen set when it finished.
            Orders.ResultAtFinish result = Orders.deliverResult(detail, close, fields);
            assertEquals(Activity.RESULT_OK, result.code());
            assertEquals(205, result.data().getLongExtra("stateMachineTransitionId", 0));

            JsonObject closed = Orders.serverOrder(app, 1002);
            assertEquals(105, closed.get("SubStateId").getAsLong());
            assertEquals("Executed", closed.getAsJsonObject("State").get("Name").getAsString());
            assertNotNull(Orders.review(closed, "Trabajo completado"));
            // Once executed, the order shows no "Finalizar" button and the toolbar menu is empty.
            assertNull(Orders.find(detail.getWindow().getDecorView(), "Finalizar"));
            assertEquals(0, Orders.menu(detail, R.id.toolBarDetail).size());
        }
    }
}
