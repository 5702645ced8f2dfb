package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entidad servicio de clase encargada de mapear la información generada por un JSON
 */
public class Service implements Serializable, IJSONSerializer, JsonDeserializer<Service> {

    /**
     * asunto carries the SubjectDefault value and slaId the SlaId value in both directions.
     */
    private long id;
    private String name;
    private String asunto;
    private int slaId;

    /**
     * Constructor por defecto
     */
    public Service() {
    }

    /**
     * Constructor con todas las variables de la clase
     * @param id
     * @param name
     * @param asunto
     * @param slaId
     */
    public Service(long id, String name, String asunto, int slaId) {
        this.id = id;
        this.name = name;
        this.asunto = asunto;
        this.slaId = slaId;
    }

    /**
     * Funcion getter id
     * @return id del objeto
     */
    public long getId() {
        return id;
    }

    /**
     * Funcion setter para id
     * @param id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Funcion getter para nombre
     * @return nombre del objeto
     */
    public String getName() {
        return name;
    }

    /**
     * Funcion setter para nombre
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Funcion getter para asunto
     * @return asunto del objeto
     */
    public String getAsunto() {
        return asunto;
    }

    /**
     * Funcion setter para asunto
     * @param asunto
     */
    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    /**
     * Funcion getter para SlaId
     * @return SlaId del objeto
     */
    public int getSlaId() {
        return slaId;
    }

    /**
     * Funcion setter para SlaId
     * @param slaId
     */
    public void setSlaId(int slaId) {
        this.slaId = slaId;
    }

    /**
     * Expects ServiceId, ServiceName, SubjectDefault and SlaId to be present, because Gson get
     * returns null for a missing key. A JSON null value falls back to 0 or an empty string. A JSON
     * null input yields null.
     */
    @Override
    public Service deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if(!json.isJsonNull()){
            JsonObject jsonObject = json.getAsJsonObject();
            Long serviceId = (!jsonObject.get("ServiceId").isJsonNull()) ? jsonObject.get("ServiceId").getAsLong() : 0;
            String nameParse = (!jsonObject.get("ServiceName").isJsonNull()) ? jsonObject.get("ServiceName").getAsString() : "";
            String subjectDefaultParse = (!jsonObject.get("SubjectDefault").isJsonNull()) ? jsonObject.get("SubjectDefault").getAsString() : "";
            int sla = (!jsonObject.get("SlaId").isJsonNull()) ? jsonObject.get("SlaId").getAsInt() : 0;


            return new Service(serviceId, nameParse, subjectDefaultParse, sla);

        }
        return null;
    }

    @Override
    public JsonObject toGSON() {
        JsonObject jsonObject = new JsonObject();

        // Keys here are Id, SlaId and SubjectDefault rather than the ServiceId and ServiceName
        // names that deserialize reads, and name is not written.
        jsonObject.addProperty("Id", getId());
        jsonObject.addProperty("SlaId", getSlaId());
        jsonObject.addProperty("SubjectDefault", getAsunto());

        return jsonObject;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }
}
