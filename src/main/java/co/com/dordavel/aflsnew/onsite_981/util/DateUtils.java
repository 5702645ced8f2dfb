package co.com.dordavel.aflsnew.onsite_981.util;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing for display, stored values and logs. The app's stored format is
 * FieldServiceApplication.getDateFormat(); the short date is dd/MM/yyyy.
 */
public class DateUtils {

    private static final String FORMAT_DATE_TIME = "yyyy/MM/dd hh:mm a";
    private static final String FORMAT_SHORT = "dd/MM/yyyy";
    private static final String FORMAT_LIST = "dd/MM/yyyy hh:mm a";
    private static final String FORMAT_HOUR = "hh:mm a";
    private static final String FORMAT_LONG = "EEEE, d MMMM yyyy h:mm a";

    private DateUtils() {
    }

    /**
     * "yyyy/MM/dd hh:mm a", e.g. "2024/03/05 02:30 PM".
     */
    public static String convertDateToString(Date date) {
        return new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US).format(date);
    }

    /**
     * In the app's stored format (FieldServiceApplication.getDateFormat()).
     */
    public static String convertDateToStringLocaleES(Date date) {
        return FieldServiceApplication.getDateFormat().format(date);
    }

    /**
     * Parses the app's stored format; null when the text does not match.
     */
    public static Date getDateFromStringLocaleEs(String date) {
        try {
            return FieldServiceApplication.getDateFormat().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "dd/MM/yyyy"; "" for no date.
     */
    public static String convertDateToStringShort(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(FORMAT_SHORT, Locale.US).format(date);
    }

    /**
     * Parses a "dd/MM/yyyy" date (convertDateToStringShort); null when the text does not match.
     */
    public static Date getDateShortFromStringLocaleEs(String date) {
        return parse(FORMAT_SHORT, date);
    }

    /**
     * Parses a date shown by dateForOrderList, or a short "dd/MM/yyyy" date.
     */
    public static Date getDateFromString(String date) {
        Date result = parse(FORMAT_LIST, date);
        return result != null ? result : parse(FORMAT_SHORT, date);
    }

    /**
     * "dd/MM/yyyy hh:mm a" for the order lists; "" for no date.
     */
    public static String dateForOrderList(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(FORMAT_LIST, Locale.US).format(date);
    }

    /**
     * "hh:mm a"; "" for no date.
     */
    public static String getHourOfDateString(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(FORMAT_HOUR, Locale.getDefault()).format(date);
    }

    /**
     * Long form with the weekday, e.g. "martes, 5 marzo 2024 2:30 p. m." (device language).
     */
    public static SimpleDateFormat getSimpleDateFormat() {
        return new SimpleDateFormat(FORMAT_LONG, Locale.getDefault());
    }

    /**
     * Date only as "dd/MM/yyyy", for servers before 9.10.
     */
    public static String convertDate_To_DD_MM_YYYY(Date date) {
        return new SimpleDateFormat(FORMAT_SHORT, Locale.US).format(date);
    }

    /**
     * The date moved by the given hours (negative to go back).
     */
    public static Date sumarRestarHorasFecha(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    public static boolean compareTwoDates(String date1, String date2) {
        return date1 != null && date1.equals(date2);
    }

    /**
     * The date falls on today's calendar day; false for no date.
     */
    public static boolean isForToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return today.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isForToToday(Date date) {
        return isForToday(date);
    }

    private static Date parse(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
