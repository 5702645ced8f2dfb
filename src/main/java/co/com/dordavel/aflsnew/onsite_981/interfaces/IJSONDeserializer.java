package co.com.dordavel.aflsnew.onsite_981.interfaces;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Deserializer interface. Forces the object to deserialize from a JSON object.
 */
public interface IJSONDeserializer {

    /**
     * Deserializes a JSON object to the inherenting Item.
     *
     * @param json the object to deserialize.
     */
    void convertFrom(JSONObject json) throws ServerException, JSONException;

}
