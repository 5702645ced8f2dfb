/*
 * Takes one order's additional fields end to end: it types a value into one field and replaces
 * another field's option through the picker screen it starts for a result. After saving, it
 * triggers a pull-to-refresh sync and checks both the server's copy and a reopened fields screen.
 * ResultAtFinish lets the picker's result be handed back as it stood at finish, and ProbeWebView
 * lets the connection checks before the sync be answered.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.constant.WorkOrderStateEnum;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Filling an order's additional fields, a typed value and an option picked from its list, which go up in the next sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Orders.ResultAtFinish.class, SyncHost.ProbeWebView.class})
public class AdditionalFieldsTest {

    @Test
    public void typedValueAndPickedOptionAreSavedAndShownAgain() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            DrawerMainActivity main = Orders.firstSync(app);
            WorkDetailActivity detail = Orders.open(main, "5002");
            Orders.tapRow(detail, 16);
            AdditionalFieldsActivity fields = Orders.next(detail, AdditionalFieldsActivity.class);
            EditText hours = field(fields, "Horas trabajadas");
            hours.requestFocus();
            hours.setText("3");
            EditText result = field(fields, "Resultado");
            assertEquals("Requiere repuesto", result.getText().toString());
            result.performClick();

            // Takes the start record, with its intent and request code, which deliverResult needs
            // to route the picker's result back to the fields screen.
            ShadowActivity.IntentForResult pick = shadowOf(fields).getNextStartedActivityForResult();
            VisitTypeActivity options = Robolectric.buildActivity(VisitTypeActivity.class, pick.intent).setup().get();
            ((View) Orders.find(options.getWindow().getDecorView(), "Funciona").getParent()).findViewById(R.id.check).performClick();
            // The done action finishes the picker, and ResultAtFinish freezes its result code and
            // data at that moment.
            Orders.menu(options, R.id.toolBarTypes).performIdentifierAction(R.id.action_done, 0);
            // Throws if the picker did not finish; otherwise the fields screen receives the frozen
            // result, as the host would deliver it.
            Orders.deliverResult(fields, pick, options);
            assertEquals("Funciona", field(fields, "Resultado").getText().toString());
            Orders.menu(fields, R.id.toolBarFields).performIdentifierAction(R.id.action_done, 0);
            assertTrue(fields.isFinishing());
            // Order 1002 is the one ticket 5002 opened; right after saving it is marked
            // Unsynchronized, before any sync has run.
            assertEquals(WorkOrderStateEnum.Unsynchronized, WorkOrders.getInstance().get(1002).getSync());

            // The user pulls the list down to sync now: the server keeps the values and sends them back.
            SwipeRefreshLayout list = main.findViewById(R.id.swipe_container);
            // Calls the refresh listener stored in SwipeRefreshLayout's private mListener field
            // directly, in place of a pull gesture.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list, "mListener").onRefresh();
            // Each call answers only the pages loaded before it, so a page that the first answer
            // leads to is left for the second call.
            SyncHost.answerProbes(); // the list's connection check
            SyncHost.answerProbes(); // the sync's
            // Throws if no sync is pending, so it also confirms that the refresh led to a sync
            // request.
            SyncHost.runRequestedSync();
            JsonArray serverFields = Orders.serverOrder(app, 1002).getAsJsonArray("AdditionalFields");
            // Field 32 is checked through its typed "value" and field 33 through its picked
            // "valueOption".
            assertEquals("3", serverField(serverFields, 32).get("value").getAsString());
            assertEquals("Funciona", serverField(serverFields, 33).get("valueOption").getAsString());

            // The same detail screen stays open, so row 16 opens a new fields screen that must
            // read the saved values back.
            Orders.tapRow(detail, 16);
            AdditionalFieldsActivity again = Orders.next(detail, AdditionalFieldsActivity.class);
            assertEquals("3", field(again, "Horas trabajadas").getText().toString());
            assertEquals("Funciona", field(again, "Resultado").getText().toString());
        }
    }

    /** The field with that id among the server's additional fields of the order. */
    private static JsonObject serverField(JsonArray fields, long id) {
        // Linear scan that returns the first entry whose id matches.
        for (JsonElement field : fields) {
            if (field.getAsJsonObject().get("id").getAsLong() == id) {
                return field.getAsJsonObject();
            }
        }
        throw new AssertionError("the server has no value for field " + id);
    }

    /** The editor of the field with that label, scrolled into view. */
    private static EditText field(AdditionalFieldsActivity screen, String label) {
        // Searches the whole list rather than a single row, so a label already on screen is found
        // on the first pass. For example, a label at position 7 that is visible at the start is
        // returned at position 0.
        RecyclerView list = screen.findViewById(R.id.listAditionalField);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // Idling after each scroll lets the RecyclerView bind the newly exposed rows before
            // the search.
            shadowOf(Looper.getMainLooper()).idle();
            View labelView = Orders.find(list, label);
            if (labelView != null) {
                // The editor is the sibling with id content under the label's parent, so the label
                // and its editor must share that parent.
                return ((View) labelView.getParent()).findViewById(R.id.content);
            }
        }
        throw new AssertionError("no field " + label);
    }
}
