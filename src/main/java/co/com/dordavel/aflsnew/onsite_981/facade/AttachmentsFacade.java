/*
 * Passes screen requests through to the Attachments singleton, which is fetched once in the
 * constructor. Through it, callers can save, update, delete, find by name, count and list an
 * order's attachments, and check whether an attachment's file exists locally or in the database.
 * Most methods forward their arguments unchanged and return the singleton's result. Only the
 * overloads keyed by an order id reach stored data. setObserver adds a java.util.Observer to the
 * singleton, so listeners are attached to the shared instance rather than to this facade.
 */
package co.com.dordavel.aflsnew.onsite_981.facade;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Attachments;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IDataArrayLoader;

import java.util.List;
import java.util.Observer;

public class AttachmentsFacade implements IDataArrayLoader<Attachment> {
    private Attachments attachmentsBR;

    public AttachmentsFacade() {
        this.attachmentsBR = Attachments.getInstance();
    }

    /**
     * Returns the long that saveAttachment yields for the stored attachment.
     */
    public long add(Attachment attachment) {
        return attachmentsBR.saveAttachment(attachment);
    }

    public void syncFile(long tarid) {
        attachmentsBR.syncFiles(tarid);
    }

    public int delete(Attachment attach) {
        return attachmentsBR.deleteAttachment(attach);
    }

    public boolean isFileExist(Attachment attach) {
        return attachmentsBR.isFileExist(attach);
    }

    public boolean isFileExistInBD(Attachment attach) {
        return attachmentsBR.isFileExistInBD(attach);
    }

    public boolean deleteFileLocal(String path) {
        return attachmentsBR.deleteFileLocal(path);
    }

    /**
     * Returns the same result as list(orderId); both delegate to attachmentsBR.list.
     */
    public List<Attachment> geAttachments(long orderId) {
        return attachmentsBR.list(orderId);
    }

    @Override
    public List<Attachment> list(long orderId, int offset, int limit) {
        return null;
    }

    @Override
    public List<Attachment> list() {
        return null;
    }

    @Override
    public List<Attachment> list(long orderId) {
        return attachmentsBR.list(orderId);
    }

    @Override
    public List<Attachment> list(int offset, int limit) {
        return null;
    }

    public int count(long orderId) {
        return attachmentsBR.count(orderId);
    }

    public void setObserver(Observer observer) {
        Attachments.getInstance().addObserver(observer);
    }

    public int update(Attachment attach) {
        return attachmentsBR.update(attach);
    }

    /**
     * Looks the attachment up by both its name or url and its order id, so the same name under
     * another order does not match.
     */
    public Attachment findAttachmentByName(String url, long order) {
        return attachmentsBR.findAttachByName(url, order);
    }

    public boolean existsFile(Attachment attachment) {
        return attachmentsBR.existsFile(attachment);
    }

}
