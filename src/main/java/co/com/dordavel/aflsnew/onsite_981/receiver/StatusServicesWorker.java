/*
 * Holds only a log tag constant and declares no methods.
 */
package co.com.dordavel.aflsnew.onsite_981.receiver;

public class StatusServicesWorker {

    private static final String LOG_TAG = "StatusServicesWorker";
}
