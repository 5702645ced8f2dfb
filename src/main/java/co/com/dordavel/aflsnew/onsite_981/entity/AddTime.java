/*
 * Holds an action id, a minute count and a date string that travel as JSON under the keys
 * "ActionId", "Time" and "Date". convertFrom copies only the keys that are present and non-null,
 * so fields absent from the input keep their earlier values. toJSON and toGSON write the three
 * fields back under the same keys. getInstance hands out one lazily created shared object, so
 * every caller that uses it sees the same field values.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTime implements IJSONSerializer {

    private Long actionId;
    private int timeAdd;
    private String date;


    private static AddTime _instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AddTime getInstance() {
        if (AddTime._instance == null) {
            AddTime._instance = new AddTime();
        }
        return AddTime._instance;
    }

    public void convertFrom(JSONObject jsonObject) throws ServerException, JSONException {

        // Any exception, including a JSONException from a value of the wrong type, is logged and
        // swallowed. Fields set before the failure keep their new values, and the rest keep their
        // old ones.
        try {

            if (jsonObject.has("ActionId") && !jsonObject.isNull("ActionId")) {
                this.setActionId(jsonObject.getLong("ActionId"));
            }
            if (jsonObject.has("Date") && !jsonObject.isNull("Date")) {
                this.setDate(jsonObject.getString("Date"));
            }
            if (jsonObject.has("Time") && !jsonObject.isNull("Time")) {
                // The long is narrowed to int, so values outside the int range wrap; for example,
                // 4294967297 becomes 1.
                this.setTimeAdd((int) jsonObject.getLong("Time"));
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
    public  JSONObject toJSON() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        Log.d("AddTIme", "toJSON");
        // The checked JSONException is rethrown as an unchecked RuntimeException. With org.json on
        // Android, a null actionId or date removes that key instead of writing null.
        try {
            jsonObject.put("ActionId", this.getActionId());
            jsonObject.put("Date", this.getDate());
            jsonObject.put("Time", this.getTimeAdd());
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
        Log.d("AddTIme", "toJSON");
        // Unlike toJSON, addProperty writes a JSON null for a null actionId or date, so the key is
        // always present here.
        jsonObject.addProperty("ActionId", this.getActionId());
        jsonObject.addProperty("Date", this.getDate());
        jsonObject.addProperty("Time", this.getTimeAdd());
        return jsonObject;
    }

    /**
     * @return {@link String}
     */
    @Override
    public String toString() {
        Log.d("AddTIme", "toString");
        return "AddTimeResponse{" +
                ", ActionId=" + actionId +
                ", Date='" + date + '\'' +
                ", Time='" + timeAdd +
                '}';
    }

    public Long getActionId() {
        return actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }


    public int getTimeAdd() {
        return timeAdd;
    }

    public void setTimeAdd(int timeAdd) {
        this.timeAdd = timeAdd;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


}
