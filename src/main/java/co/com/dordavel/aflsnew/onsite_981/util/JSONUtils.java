package co.com.dordavel.aflsnew.onsite_981.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers: the server's date form "/Date(epoch-ms)/" (an optional +hhmm/-hhmm suffix is
 * accepted and ignored, the milliseconds are UTC) and checks on JSON text.
 */
public class JSONUtils {

    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    private JSONUtils() {
    }

    /**
     * Null when the text is not a JSON date.
     */
    public static Date getDateFromJson(String jsonDate) {
        if (jsonDate == null) {
            return null;
        }
        Matcher matcher = JSON_DATE.matcher(jsonDate.trim());
        if (!matcher.matches()) {
            return null;
        }
        return new Date(Long.parseLong(matcher.group(1)));
    }

    public static String getJsonFromDate(Date date) {
        return "/Date(" + date.getTime() + ")/";
    }

    public static boolean isJSONArray(String text) {
        try {
            new JSONArray(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The text is a JSON object or array.
     */
    public static boolean isJSONValid(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return isJSONArray(text);
        }
    }

    /**
     * Top-level keys and values of a JSON object.
     */
    public static Map<String, Object> jsonString2Map(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }
}
