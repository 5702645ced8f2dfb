/*
 * Checks an order state text against the executed, cancel, in-process and open string resources,
 * ignoring case; the expected texts come from the app's resources, so they follow the active
 * resource values. The state must be non-null, since equalsIgnoreCase is called on it.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;

public class WorkFlowUtils {


    public static boolean validateStateOrderCloseCancel(String state) {
        if (state.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.executed)))
            return true;
        return state.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.cancel));
    }

    public static boolean validateStateOrderClose(String state) {
        return state.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.executed));
    }

    public static boolean validateStateOrderProcess(String state) {
        return state.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.in_process));
    }

    public static boolean validateStateOrderOpen(String state) {
        return state.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.open));
    }
}
