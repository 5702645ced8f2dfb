/*
 * Turns the reviews attached to a work order into local notifications for the signed-in
 * specialist. A review produces notifications only when the order's specialist id matches the
 * current user and the order's tentative start falls after the start of today. A review with a
 * non-empty comment yields one "new comment" notification and stops all further processing.
 * Otherwise each change yields one notification whose title depends on the changed attribute.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.response;

import android.content.Intent;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.entity.Change;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.sync.ReviewsSender;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;

import java.util.Calendar;
import java.util.Date;

public class NotificationResponse {

    public void processNotificationsOrders(ReviewsSender reviewsSender) {
        String title = "";

        for (Review review : reviewsSender.getReviews()) {

            // Stays false when the order has no tentative start date, so such orders never notify.
            boolean isForToday = false;
            if (reviewsSender.getWorkOrder().getTentativeAttentionStartDate() != null) {
                isForToday = orderIsForNowOrLater(reviewsSender.getWorkOrder());
            }
            long idSpecialist = DataUsers.getInstance().getIdSpecialist();

            if (reviewsSender.getWorkOrder().getIdSpecialist() == idSpecialist && isForToday) {

                // break leaves the outer loop over reviews, so neither this review's changes nor
                // any later review is notified.
                if (review.getComment() != null && !review.getComment().isEmpty()) {
                    Intent intent = new Intent(FieldServiceApplication.getAppContext(), DrawerMainActivity.class);
                    intent.putExtra("ID", reviewsSender.getWorkOrder().getId());

                    title = FieldServiceApplication.getAppContext()
                            .getString(R.string.new_comment_wo_title_notification_label);

                    // The ticket id is parsed as a long and passed as the notification id. Every
                    // notification for the same order therefore carries the same id. A non-numeric
                    // ticket id throws NumberFormatException.
                    NotificationsManager.getInstance().pushNotification(FieldServiceApplication.getAppContext(), intent,
                            DrawerMainActivity.class, Long.parseLong(reviewsSender.getWorkOrder().getTicketID()), title,
                            "", "");

                    break;
                }

                for (Change change : review.getChanges()) {
                    String body = "";
                    title = "";
                    Intent intent = new Intent(FieldServiceApplication.getAppContext(), DrawerMainActivity.class);
                    intent.putExtra("ID", reviewsSender.getWorkOrder().getId());

                    // A status change to "Close" (case-insensitive) gets the cancel label with the
                    // ticket id appended directly and an empty body.
                    if (change.getAttribute().equalsIgnoreCase("status")
                            && change.getNewValue().equalsIgnoreCase("Close")) {

                        title = FieldServiceApplication.getAppContext()
                                .getString(R.string.cancel_wo_title_notification_label)
                                + reviewsSender.getWorkOrder().getTicketID();
                    } else {
                        // An Address change puts the new address in the title and repeats it as
                        // the body. Quantity uses the spare-part label; any other attribute uses
                        // the generic change label. Both append the ticket id.
                        if (change.getAttribute().equalsIgnoreCase("Address")) {

                            title = FieldServiceApplication.getAppContext()
                                    .getString(R.string.new_address_wo_title_notification_label) + " "
                                    + change.getNewValue();
                            body = title;

                        } else {
                            if (change.getAttribute().equalsIgnoreCase("Quantity"))
                                title = FieldServiceApplication.getAppContext()
                                        .getString(R.string.spare_part_wo_title_notification_label) + " "
                                        + reviewsSender.getWorkOrder().getTicketID();
                            else
                                title = FieldServiceApplication.getAppContext()
                                        .getString(R.string.change_wo_title_notification_label) + " "
                                        + reviewsSender.getWorkOrder().getTicketID();
                        }

                    }

                    if (!title.isEmpty()) {
                        NotificationsManager.getInstance().pushNotification(FieldServiceApplication.getAppContext(),
                                intent, DrawerMainActivity.class, Long.parseLong(reviewsSender.getWorkOrder().getTicketID()), title,
                                body, "");

                    }
                }
            }
        }
    }

    /**
     * Builds today's midnight by zeroing hour, minute and second; milliseconds keep their current
     * value. Example: at 15:42:10.250 the cutoff is 00:00:00.250 today. A start at 08:00 today
     * returns true, a start at 23:00 yesterday returns false, and a start at exactly 00:00:00.000
     * today also returns false, because before is strict.
     */
    private boolean orderIsForNowOrLater(WorkOrder workOrder) {

        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(new Date());

        calendarDate.set(Calendar.HOUR_OF_DAY, 0);
        calendarDate.set(Calendar.MINUTE, 0);
        calendarDate.set(Calendar.SECOND, 0);

        Date dateWithoutTime = calendarDate.getTime();

        return dateWithoutTime.before(workOrder.getTentativeAttentionStartDate());
    }
}
