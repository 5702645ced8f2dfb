/*
 * Turns a JSON array of objects into a map, taking each key from the field named by
 * optionsTextName and each value from the field named by valueName. For example,
 * [{"Text":"A","Id":"1"}] with "text" and "id" gives {A=1}.
 */
package co.com.dordavel.aflsnew.onsite_981.helper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public static HashMap<String, String> toMap(final JSONArray jsonArray, final String optionsTextName, final String valueName)
            throws JSONException {
        final HashMap<String, String> map = new HashMap<>();
        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            final JSONObject jsonobject = jsonArray.optJSONObject(i);
            final Iterator<String> jsonIterator = jsonobject.keys();
            // These defaults apply when an object lacks a field, so that entry gets an empty
            // string as its key or value.
            String key = "";
            String value = "";
            while (jsonIterator.hasNext()) {
                final String jsonKey = jsonIterator.next();
                // Field names match without regard to case.
                if (jsonKey.equalsIgnoreCase(optionsTextName)) {
                    key = jsonobject.getString(jsonKey);
                } else if (jsonKey.equalsIgnoreCase(valueName)) {
                    value = jsonobject.getString(jsonKey);
                }
            }
            // A repeated key overwrites the earlier entry, so the last object with that text wins.
            map.put(key, value);
        }
        return map;
    }
}
