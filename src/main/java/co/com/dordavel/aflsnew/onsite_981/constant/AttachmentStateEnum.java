/*
 * Integer codes for an attachment's sync state, valued 0, 1 or 2.
 */
package co.com.dordavel.aflsnew.onsite_981.constant;

public class AttachmentStateEnum {
    public static final int Unsynchronized = 0;
    public static final int Synchronized = 1;
    public static final int Synchronizing = 2;
}
