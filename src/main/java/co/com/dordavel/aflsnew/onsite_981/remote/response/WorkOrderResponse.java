/*
 * Applies a batch of work-order sync events to local storage. processWorkOrder splits the events
 * by whether the entity has a non-zero attendant id. Those without one go to
 * validateOrderAndDelete, which drops stored orders the logged-in specialist does not attend, and
 * the rest go to saveSync. saveSync runs dataFromWorkOrder for each order, updating the order with
 * its signature, attachments, additional fields, reviews and notifications, then may purge
 * reassigned orders and notifies observers. Thirty seconds after each call, a timer clears the
 * first-sync flag.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.response;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Attachments;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Reviews;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrderTaskFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.sync.ReviewsSender;
import co.com.dordavel.aflsnew.onsite_981.facade.SignatureFacade;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.remote.filerequest.FileRequest;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkOrderResponse {
    public static final String LOG_TAG = "WorkOrderResponse";
    private SignatureFacade signatureFacade;
    private LastRequestPreferenceManager lastRequestPreferenceManager;
    private WorkOrders workOrders;
    private NotificationResponse notificationResponse;
    private AdditionalFieldsResponse additionalFieldsResponse;
    private Reviews reviews;
    private Attachments attachmentsBR;
    private FileRequest fileRequest;

    /**
     * Binds the shared singletons and creates its own helper responders; the application context
     * must already be available when this runs.
     */
    public WorkOrderResponse() {
        workOrders = WorkOrders.getInstance();
        lastRequestPreferenceManager = LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext());
        additionalFieldsResponse = new AdditionalFieldsResponse();
        notificationResponse = new NotificationResponse();
        reviews = Reviews.getInstance();
        attachmentsBR = Attachments.getInstance();
        fileRequest = new FileRequest();

    }

    public void processWorkOrder(JSONArray eventarray) {
        Log.d(LOG_TAG, "pasa por syncWorkOrders");
        ReviewsSender sen;
        List<ReviewsSender> senders = new ArrayList<ReviewsSender>();
        List<ReviewsSender> sendersReasing = new ArrayList<ReviewsSender>();
        long idAttendant;
        int size = eventarray.length();
        for (int i = 0; i < size; i++) {
            sen = new ReviewsSender();
            try {
                // Null slots are skipped; any exception while reading one event is printed, and
                // only that event is dropped.
                if (!eventarray.isNull(i)) {
                    JSONObject jEntity = eventarray.getJSONObject(i).getJSONObject("Entity");

                    // A null or absent Attendant counts as id 0, which routes the event to the
                    // reassignment list.
                    idAttendant = !jEntity.isNull("Attendant") ?
                            jEntity.getJSONObject("Attendant").getLong("Id") : 0L;

                    if (idAttendant != 0L) {
                        sen.convertFrom(eventarray.getJSONObject(i));
                        senders.add(sen);
                    } else {
                        sen.convertFrom(eventarray.getJSONObject(i));
                        sendersReasing.add(sen);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int sizeS = senders.size();
        int sizeSR = sendersReasing.size();
        // Deletions for unattended orders run before the saves, so within one batch the two lists
        // are handled in that order.
        if (sizeSR > 0) {
            validateOrderAndDelete(sendersReasing);
        }
        if (sizeS > 0) {
            saveSync(senders);
        }

        // A new Timer is created on each call; its task cancels the timer after running once,
        // which ends the timer's thread. 30000 ms is 30 seconds.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext()).setFirstSync(false);
                timer.cancel();
            }
        };

        timer.schedule(task, 30000);
    }

    private void validateOrderAndDelete(List<ReviewsSender> senders) {
        long idLoggedUser = DataUsers.getInstance().getIdSpecialist();
        for (ReviewsSender sender : senders) {
            // Only orders already stored locally are checked; ids not found locally are ignored.
            if (workOrders.existWorkOrder(sender.getWorkOrder().getId())) {

                boolean isAttendant = WorkOrderTaskFacade.getInstance().validateAttendant(sender.getWorkOrder().getId(), idLoggedUser);
                if (!isAttendant) {
                    workOrders.deleteAllData(sender.getWorkOrder().getId());
                }
            }
        }
    }

    private void saveSync(List<ReviewsSender> senders) {
        Date date = new Date();
        DateUtils.sumarRestarHorasFecha(date, -168);
        for (ReviewsSender sender : senders) {
            dataFromWorkOrder(sender);
        }

        // The purge needs at least one order with specialist id 0 and more than one sender. For
        // example, three senders with one zero id trigger the purge, while a single sender with id
        // 0 does not.
        if (specialistIdZERO(senders) && senders.size() > 1) {
            for (WorkOrder order : workOrders.getAllWorkOrdersReasign()) {
                workOrders.deleteAllData(order.getId());
            }
        }
        if (senders.size() > 0)
            workOrders.triggerObservers();
    }


    public void dataFromWorkOrder(ReviewsSender sender) {
        // The result of updateSync gates only the review refresh at the end; the signature,
        // attachments, fields and notifications are processed either way.
        boolean isUpdated = workOrders.updateSync(sender.getWorkOrder());

        if (sender.getWorkOrder().getHasSignature() == 1) {
            saveSignature(sender.getWorkOrder().getId());
        }

        List<Attachment> oldAttachments = Attachments.getInstance().list(
                sender.getWorkOrder().getId());

        // Stored attachments are re-added first: those with a positive server id are passed false,
        // and those with server id 0 or less are passed true. Incoming attachments then follow
        // with false.
        for (Attachment att : oldAttachments) {
            if (att.getIdServer() > 0) {
                attachmentsBR.add(att, false);
            } else {
                attachmentsBR.add(att, true);
            }
        }

        for (Attachment att : sender.getAttachments()) {
            attachmentsBR.add(att, false);
        }

        additionalFieldsResponse.processAdditionalFieldForOrders(sender);

        // Runs after both add passes. A stored attachment that the server still lists is re-added
        // from the incoming copy, and one it no longer lists is deleted.
        validateExistAttach(oldAttachments, sender.getAttachments());

        attachmentsBR.syncFiles(sender.getWorkOrder().getId());

        if (isUpdated) {
            reviews.updateSync();
            reviews.add(sender.getReviews(), lastRequestPreferenceManager.getLastRequestDate());
        }

        notificationResponse.processNotificationsOrders(sender);
    }

    /**
     * True when at least one sender's order has specialist id 0; an empty list gives false.
     */
    public boolean specialistIdZERO(List<ReviewsSender> senders) {
        int zeroSpecialistCount = 0;
        for (ReviewsSender sender : senders) {

            if (sender.getWorkOrder().getIdSpecialist() == 0L) {
                zeroSpecialistCount++;
            }
        }
        if (zeroSpecialistCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void validateExistAttach(List<Attachment> oldAttachs, List<Attachment> attachments) {
        HashMap<Long, Attachment> map
                = new HashMap<Long, Attachment>();

        // Keyed by server id, so if two incoming attachments share an id, the later one wins.
        for (Attachment a : attachments) {
            map.put(a.getIdServer(), a);
        }

        for (Attachment oldAttac : oldAttachs) {
            Attachment obj = map.get(oldAttac.getIdServer());
            if (obj != null) {
                attachmentsBR.add(obj, false);
            } else {
                // Attachments with server id 0 or less exist only locally and are kept. Example:
                // with old ids 5 and 0 and incoming ids 5 and 7, 5 is re-added from the incoming
                // copy, 0 stays, and 7 was already added by dataFromWorkOrder.
                if (oldAttac.getIdServer() > 0L) {
                    attachmentsBR.deleteAttachment(oldAttac);
                }
            }
        }
    }

    /**
     * Delegates to FileRequest to download the order's signature file.
     */
    public void saveSignature(long idWorkOrder) {
        fileRequest.downloadSignature(idWorkOrder);
    }
}
