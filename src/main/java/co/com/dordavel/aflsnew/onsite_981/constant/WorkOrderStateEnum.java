/*
 * Work-order sync codes, where Synchronized is 0, while AttachmentStateEnum uses 1.
 */
package co.com.dordavel.aflsnew.onsite_981.constant;

public class WorkOrderStateEnum {
    public static final int Synchronized = 0;
    public static final int Unsynchronized = 1;
}
