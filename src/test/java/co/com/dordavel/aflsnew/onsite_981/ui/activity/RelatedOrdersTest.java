package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import backend.StandInServer;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.BackOfficeView;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From one of the specialist's orders (5002, which the stand-in relates to 5005 of another specialist) to
 * the related order's detail, read online, and from there to its notes, attachments (opened, not deleted) and
 * spare parts, read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatedOrdersTest {

    @Test
    public void relatedOrderOpensWithItsNotesAndPartsReadOnly() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            RelationOrderDetailActivity related = openRelated(app);
            ListView rows = related.findViewById(R.id.list_detail_relations);
            LoggedIn.until(() -> rows.getAdapter() != null, "the related order's detail");
            rows.performItemClick(null, 12, 0);
            CommentsActivity notes = Robolectric.buildActivity(CommentsActivity.class, next(related)).setup().get();
            assertTrue(LoggedIn.shows(notes, "Breaker principal revisado, falta el cambio del contactor."));
            assertEquals(View.GONE, notes.findViewById(R.id.menu_fab).getVisibility());
            rows.performItemClick(null, 13, 0);
            AttachmentsActivity files = Robolectric.buildActivity(AttachmentsActivity.class, next(related)).setup().get();
            assertEquals(View.GONE, files.findViewById(R.id.menu_fab).getVisibility());
            // Its file is downloaded and offered to a viewer; a long press starts no delete mode.
            ListView previous = files.findViewById(R.id.listOthers);
            shadowOf(files).clearNextStartedActivities();
            previous.performItemClick(previous.getAdapter().getView(1, null, previous), 1, 0); // after the header
            LoggedIn.until(() -> shadowOf(files).peekNextStartedActivity() != null, "the file to open");
            Intent chooser = shadowOf(files).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            previous.setItemChecked(1, true); // what a long press does in this list
            assertEquals(View.VISIBLE, files.findViewById(R.id.toolbarAttach).getVisibility());

            rows.getAdapter().getView(11, null, rows).findViewById(R.id.sparePartsCell).performClick();
            InventoryDetailActivity parts = Robolectric.buildActivity(InventoryDetailActivity.class, next(related)).setup().get();
            assertTrue(LoggedIn.shows(parts, "Contactor 40 A"));
            assertNull(((Toolbar) parts.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_add));
        }
    }

    /** A part the server sends without its order's id is not taken half read: the related order's detail reports the error. */
    @Test
    public void relatedOrderWithAnUnreadablePartReportsTheError() throws Exception {
        StandInServer server = BackOfficeView.start(data -> {
            for (JsonElement order : data.getAsJsonArray("WorkOrders")) {
                if (order.getAsJsonObject().has("Products")) { // 5005's
                    order.getAsJsonObject().getAsJsonArray("Products").get(0).getAsJsonObject().remove("IdWorkOrder");
                }
            }
        });
        try (LoggedIn app = LoggedIn.login(server)) {
            RelationOrderDetailActivity related = openRelated(app);
            String error = related.getString(R.string.error_connection_server);
            LoggedIn.until(() -> LoggedIn.shows(related, error), error);
            assertNull(((ListView) related.findViewById(R.id.list_detail_relations)).getAdapter());
        }
    }

    /** From the list after the first sync to 5002's detail, its related orders and 5005's detail. */
    private static RelationOrderDetailActivity openRelated(LoggedIn app) throws Exception {
        DrawerMainActivity main = app.main();
        SyncHost.runRequestedSync();
        main.setIdWOSelected(1002); // a tap on the order in the list
        main.changeToDetail();
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, next(main)).setup().get();
        ((ListView) detail.findViewById(R.id.list_detail)).performItemClick(null, 17, 0);

        ListWorkOrderRelationsActivity relations = Robolectric.buildActivity(ListWorkOrderRelationsActivity.class, next(detail)).setup().get();
        RecyclerView list = relations.findViewById(R.id.listRelations);
        LoggedIn.until(() -> list.getAdapter().getItemCount() == 2, "the related order (after the header)");
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(LoggedIn.shows(relations, "Reparación - N. 5005"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        return Robolectric.buildActivity(RelationOrderDetailActivity.class, next(relations)).setup().get();
    }

    /** The activity the screen started, as the started activity receives its intent (marshalled). */
    private static Intent next(android.app.Activity from) {
        return Orders.delivered(shadowOf(from).getNextStartedActivity());
    }
}
