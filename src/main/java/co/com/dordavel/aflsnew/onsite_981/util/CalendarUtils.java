package co.com.dordavel.aflsnew.onsite_981.util;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Content URIs of the device calendar's events and reminders.
 */
public class CalendarUtils {

    private CalendarUtils() {
    }

    public static Uri getCalendarURI() {
        return CalendarContract.Events.CONTENT_URI;
    }

    public static Uri getCalendarReminderURI() {
        return CalendarContract.Reminders.CONTENT_URI;
    }
}
