/*
 * Opens order 5002 and asks for 15 extra minutes through the add-time screen and its confirm
 * dialog. It then builds a second add-time screen from the same intent, checks that the pending
 * request still shows, and checks that asking for 30 minutes is refused with the pending-time
 * message.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Asking the server for extra attention time; the request history and the one-pending-request rule. */
@RunWith(RobolectricTestRunner.class)
public class AddTimeTest {

    @Test
    public void requestReachesTheServerAndItsHistoryBlocksAnother() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            WorkDetailActivity detail = Orders.open(Orders.firstSync(app), "5002");
            View addTime = detail.findViewById(R.id.addTime);
            assertEquals(View.VISIBLE, addTime.getVisibility());
            addTime.performClick();
            // Peeking leaves the start record in place, so Orders.next can still consume it on the
            // next line; the intent is kept here to build a second screen later.
            Intent opened = shadowOf(detail).peekNextStartedActivity();
            AddTimeActivity screen = Orders.next(detail, AddTimeActivity.class);
            LoggedIn.settle();
            screen.findViewById(R.id.lbl15min).performClick();
            Orders.tapText(Orders.dialog(), screen.getString(R.string.btnAcceptUpperCase));
            LoggedIn.settle();
            String pending = screen.getString(R.string.lbl_pending_15_min);
            assertTrue(LoggedIn.shows(screen, pending));

            // A fresh screen built from the same intent shares no fields with the first one, so
            // the pending label it shows has to be loaded again.
            AddTimeActivity again = Robolectric.buildActivity(AddTimeActivity.class, opened).setup().get();
            LoggedIn.settle();
            assertTrue(LoggedIn.shows(again, pending));
            again.findViewById(R.id.lbl30min).performClick();
            LoggedIn.settle();
            assertTrue(LoggedIn.shows(again, again.getString(R.string.message_request_time_pending)));
        }
    }
}
