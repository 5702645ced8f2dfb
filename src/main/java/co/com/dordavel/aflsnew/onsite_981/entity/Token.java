/*
 * Holds a token made of an id, a placeholder and a definition, and converts it to and from JSON
 * under the keys "Id", "Placeholder" and "Definition". The same key names are used for reading and
 * for both writers, so output from toJSON or toGSON can be read back by convertFrom.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Token implements IJSONSerializer, IJSONDeserializer {

    private static final String LOG_TAG = "Token Entity";
    private int tokenId;
    private String placeholder;
    private String definition;

    /**
     * A null object is ignored and leaves the fields unchanged. Any exception from a missing or
     * mistyped key is caught and logged. The steps before it stay applied: with no "Definition",
     * the id and placeholder are still set. The error-level log line runs for every non-null
     * input, even when reading succeeds.
     */
    @Override
    public void convertFrom(JSONObject jsonObject) throws ServerException, JSONException {
        if (jsonObject != null) {
            try {
                setTokenId(jsonObject.getInt("Id"));
                setPlaceholder(jsonObject.getString("Placeholder"));
                setDefinition(jsonObject.getString("Definition"));
            } catch (Exception e) {
                Log.d(LOG_TAG, "Error al obtener un Token.");
                e.printStackTrace();
            }
            Log.e(LOG_TAG, "Clase Token");
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        // A failing put is caught here, so the method returns whatever keys were added before the
        // failure instead of throwing.
        try {
            json.put("Id", getTokenId());
            json.put("Placeholder", getPlaceholder());
            json.put("Definition", getDefinition());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public JsonObject toGSON() {
        JsonObject json = new JsonObject();
        json.addProperty("Id", getTokenId());
        json.addProperty("Placeholder", getPlaceholder());
        json.addProperty("Definition", getDefinition());
        return json;
    }

    public int getTokenId() {
        return tokenId;
    }

    public void setTokenId(int tokenId) {
        this.tokenId = tokenId;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

}
