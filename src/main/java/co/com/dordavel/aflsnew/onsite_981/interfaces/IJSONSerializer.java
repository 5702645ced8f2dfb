package co.com.dordavel.aflsnew.onsite_981.interfaces;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON SERIALIZER Interface. Forces the object to serialize to GSON or JSON object. All details to
 * serialize inner objects and attributes is responsibility of the inherenting object.
 */
public interface IJSONSerializer {

    /**
     * Serializes to a JSON Object
     *
     * @return a JSONObject with the contents of this object
     * @throws JSONException if an exception happened obtaining the JSON components from this
     * object
     */
    JSONObject toJSON() throws JSONException;

    /**
     * Serializes to Google GSON Object
     *
     * @return a JsonObject with the contents of this object
     */
    JsonObject toGSON();

}
