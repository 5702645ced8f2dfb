/*
 * Holds an id, a minute count and a specialist string that travel as JSON under the keys "id",
 * "addMinutes" and "specialist". convertFrom copies only keys that are present and non-null, and
 * toJSON and toGSON write the three fields back under the same keys. getInstance returns one
 * lazily created shared object, so values set by one caller are seen by all others.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTimeRequest implements IJSONSerializer, IJSONDeserializer {

    private Long id;
    private int minutes;
    private String especialist;

    private static AddTimeRequest _instance;

    /**
     * Creates the shared instance on the first call and reuses it afterwards.
     */
    public static AddTimeRequest getInstance() {
        if (AddTimeRequest._instance == null) {
            AddTimeRequest._instance = new AddTimeRequest();
        }
        return AddTimeRequest._instance;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int addMinutes) {
        this.minutes = addMinutes;
    }


    public String getEspecialist() {
        return especialist;
    }

    public void setEspecialist(String especialist) {
        this.especialist = especialist;
    }

    /**
     * @param jsonObject
     */
    @Override
    public void convertFrom(JSONObject jsonObject) {

        // Every exception is logged and swallowed, so the caller cannot tell a partial read from a
        // full one. Fields read before the failure keep their new values.
        try {

            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                this.setId(jsonObject.getLong("id"));
            }

            if (jsonObject.has("addMinutes") && !jsonObject.isNull("addMinutes")) {
                // The long is narrowed to int; a value above Integer.MAX_VALUE wraps to a negative
                // or smaller number.
                this.setMinutes((int) jsonObject.getLong("addMinutes"));
            }

            if (jsonObject.has("specialist") && !jsonObject.isNull("specialist")) {
                this.setEspecialist(jsonObject.getString("specialist"));
            }

        } catch (Exception e) {
            Log.e("ADDTime", "Error inesperado al tratar de leer datos desde JSON", e);
            e.printStackTrace();
        }
    }

    /**
     * @return json
     */
    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        // A null id or specialist removes that key from the org.json object. minutes is a
        // primitive, so it is always written, as 0 when never set.
        try {
            jsonObject.put("id", this.getId());
            jsonObject.put("addMinutes", this.getMinutes());
            jsonObject.put("specialist", this.getEspecialist());

        } catch (JSONException e) {
            Log.e("ADDTime", "Error desconocido en la creación del representación JSON de ADDTime", e);
            e.printStackTrace();
            throw new RuntimeException("Error desconocido en la creación del representación JSON de ADDTime", e);
        }
        return jsonObject;
    }

    /**
     * @return json
     */
    @Override
    public JsonObject toGSON() {
        JsonObject jsonObject = new JsonObject();
        // Gson's addProperty stores JSON null for a null id or specialist, so these keys are
        // present even when toJSON would drop them.
        jsonObject.addProperty("id", this.getId());
        jsonObject.addProperty("addMinutes", this.getMinutes());
        jsonObject.addProperty("specialist", this.getEspecialist());
        return jsonObject;
    }

    /**
     * @return {@link String}
     */
    @Override
    public String toString() {
        return "RequestTime{" +
                ", id=" + id +
                ", addMinutes='" + minutes + '\'' +
                ", specialist='" + especialist +
                '}';
    }
}
