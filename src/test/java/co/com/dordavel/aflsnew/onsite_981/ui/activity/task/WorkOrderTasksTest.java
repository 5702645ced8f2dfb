/*
 * A Robolectric test opens order "5004" (id 1004), follows row 3 to its task list, and checks that
 * task 2 is listed. It then opens task 1 for a result and taps the start and finish buttons, named
 * by their string resources. After each tap it settles and checks the state label, on going and
 * then completed. The change button is then hidden, and the local record for task 9001 on order
 * 1004 holds both attention dates. Pressing back returns RESULT_OK to the list, captured by the
 * ResultAtFinish shadow.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrderTaskFacade;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderTask;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.WorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** An order's tasks from the sync; the user's current task started and finished on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Orders.ResultAtFinish.class)
public class WorkOrderTasksTest {

    @Test
    public void ownCurrentTaskIsStartedAndFinishedThroughTheServer() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            WorkDetailActivity detail = Orders.open(Orders.firstSync(app), "5004");
            Orders.tapRow(detail, 3);
            ListWorkOrderTaskActivity tasks = Orders.next(detail, ListWorkOrderTaskActivity.class);
            assertNotNull(Orders.find(tasks.getWindow().getDecorView(), "2 Instalar y probar el equipo nuevo"));
            Orders.tapText(tasks.getWindow().getDecorView(), "1 Desmontar el equipo anterior");
            // The for-result request is kept so deliverResult can return the task screen's result
            // to the list.
            ShadowActivity.IntentForResult open = shadowOf(tasks).getNextStartedActivityForResult();
            DetailWorkOrderTaskActivity task = Robolectric.buildActivity(DetailWorkOrderTaskActivity.class, open.intent).setup().get();

            // Each tap is followed by settle so the server round trip completes before the label
            // is checked.
            LoggedIn.tap(task, R.string.title_start_task);
            LoggedIn.settle();
            assertTrue(LoggedIn.shows(task, task.getString(R.string.title_on_going)));
            LoggedIn.tap(task, R.string.title_finish_task);
            LoggedIn.settle();
            assertTrue(LoggedIn.shows(task, task.getString(R.string.title_completed)));
            assertEquals(View.GONE, task.findViewById(R.id.btnTaskChange).getVisibility());

            // Task 9001 of order 1004 is the record the tapped task maps to; both dates must be
            // set after finishing.
            WorkOrderTask done = WorkOrderTaskFacade.getInstance().findByWorkOrderIdAndTaskId(1004, 9001);
            assertNotNull(done.getAttentionStartDate());
            assertNotNull(done.getAttentionEndDate());
            // Back finishes the task screen with the result that deliverResult then hands to the
            // list.
            task.onBackPressed();
            assertEquals(Activity.RESULT_OK, Orders.deliverResult(tasks, open, task).code());
        }
    }
}
