/*
 * Holds a zone's id and name, which are written to a Gson object under the Id and Name keys and
 * built back from one through the Gson JsonDeserializer hook, used by a Gson instance once this
 * class is registered as a type adapter.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Zonas
 */
public class Zone implements IJSONSerializer, JsonDeserializer<Zone>{

    private long id;
    private String name;

    public Zone(){

    }

    public Zone(long id, String name){
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public JsonObject toGSON() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("Id", this.getId());
        jsonObject.addProperty("Name", this.getName());

        return jsonObject;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }

    @Override
    public Zone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON null element yields a null Zone instead of an object with defaults.
        if(!json.isJsonNull()){
            JsonObject jsonObject = json.getAsJsonObject();

            // A JSON null Id becomes 0 and a JSON null Name an empty string; for example {Id: 4,
            // Name: null} gives Zone(4, "").
            long id =  !jsonObject.get("Id").isJsonNull() ? jsonObject.get("Id").getAsLong() : 0;
            String name = !jsonObject.get("Name").isJsonNull() ? jsonObject.get("Name").getAsString() : "";

            return new Zone(id, name);
        }else{
            return null;
        }
    }
}
