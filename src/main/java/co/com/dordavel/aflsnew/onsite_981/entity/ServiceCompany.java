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
 * Entidad compania de Servicio de la clase encargada del mapeo de los datos generados por JSON
 */
public class ServiceCompany implements Serializable, IJSONSerializer, JsonDeserializer<ServiceCompany>{

    /**
     * Field names mirror the JSON keys used in deserialize and toGSON, with the SLA key held in
     * sla.
     */
    private double baseCost;
    private String description;
    private int executionTime;
    private long id;
    private boolean isActive;
    private boolean isPriorityOrEmergency;
    private int modelId;
    private String name;
    private int projectId;
    private String sla;
    private String subjectDefault;
    private int type;

    /**
     * Leaves every field at its Java default, including a null sla, which toGSON needs to be set
     * first.
     */
    public ServiceCompany() {
    }


    /**
     * Constructor con todas las variables de la clase
     * @param baseCost
     * @param description
     * @param executionTime
     * @param id
     * @param isActive
     * @param isPriorityOrEmergency
     * @param modelId
     * @param name
     * @param projectId
     * @param sla
     * @param subjectDefault
     * @param type
     */
    public ServiceCompany(double baseCost, String description, int executionTime,
                          long id, boolean isActive, boolean isPriorityOrEmergency, int modelId,
                          String name, int projectId, String sla, String subjectDefault, int type) {
        this.baseCost = baseCost;
        this.description = description;
        this.executionTime = executionTime;
        this.id = id;
        this.isActive = isActive;
        this.isPriorityOrEmergency = isPriorityOrEmergency;
        this.modelId = modelId;
        this.name = name;
        this.projectId = projectId;
        this.sla = sla;
        this.subjectDefault = subjectDefault;
        this.type = type;
    }

    @Override
    public JsonObject toGSON() {
        JsonObject jsonObject=new JsonObject();
        // Keys here match the ones deserialize reads, except that SLA is left out when empty.
        jsonObject.addProperty("BaseCost", baseCost);
        jsonObject.addProperty("Description", description);
        jsonObject.addProperty("ExecutionTime", executionTime);
        jsonObject.addProperty("Id" ,id);
        jsonObject.addProperty("IsActive", isActive);
        jsonObject.addProperty("IsPriorityOrEmergency", isPriorityOrEmergency);
        jsonObject.addProperty("ModelId", modelId);
        jsonObject.addProperty("Name", name);
        jsonObject.addProperty("ProjectId", projectId);
        // The SLA key is written only for a non-empty sla, so an empty string leaves the key out
        // instead of sending "". sla must be non-null here.
        if(!sla.isEmpty()){
            jsonObject.addProperty("SLA", sla);
        }
        jsonObject.addProperty("SubjectDefault", subjectDefault);
        jsonObject.addProperty("Type", type);
        return jsonObject;
    }

    /**
     * Every key from BaseCost to Type must be present, because Gson get returns null for a missing
     * key. Keys holding JSON null fall back to 0, false or an empty string. A JSON null input
     * returns null and leaves the fields unchanged.
     */
    @Override
    public ServiceCompany deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if(!json.isJsonNull()){
            JsonObject jsonObject = json.getAsJsonObject();

            // Los valores leidos tambien quedan en los campos de esta instancia
            baseCost = (!jsonObject.get("BaseCost").isJsonNull()) ? jsonObject.get("BaseCost").getAsDouble() : 0;
            description = (!jsonObject.get("Description").isJsonNull()) ? jsonObject.get("Description").getAsString() : "";
            executionTime = (!jsonObject.get("ExecutionTime").isJsonNull()) ? jsonObject.get("ExecutionTime").getAsInt() : 0;
            id = (!jsonObject.get("Id").isJsonNull()) ? jsonObject.get("Id").getAsLong() : 0;
            // false is also the value for JSON null, so a stored false cannot tell an explicit
            // false from a null.
            isActive = (!jsonObject.get("IsActive").isJsonNull()) ? jsonObject.get("IsActive").getAsBoolean(): false;
            isPriorityOrEmergency = (!jsonObject.get("IsPriorityOrEmergency").isJsonNull()) ? jsonObject.get("IsPriorityOrEmergency").getAsBoolean() : false;
            modelId = (!jsonObject.get("ModelId").isJsonNull()) ? jsonObject.get("ModelId").getAsInt() : 0;
            name = (!jsonObject.get("Name").isJsonNull()) ? jsonObject.get("Name").getAsString() : "";
            projectId = (!jsonObject.get("ProjectId").isJsonNull()) ? jsonObject.get("ProjectId").getAsInt() : 0;
            // JSON null becomes "", which toGSON then leaves out of its output.
            sla = (!jsonObject.get("SLA").isJsonNull()) ? jsonObject.get("SLA").getAsString(): "";
            subjectDefault = (!jsonObject.get("SubjectDefault").isJsonNull()) ? jsonObject.get("SubjectDefault").getAsString(): "";
            type = (!jsonObject.get("Type").isJsonNull()) ? jsonObject.get("Type").getAsInt() : 0;

            // The result is a new instance, so objects already returned keep their values. This
            // deserializer's own fields end up holding whatever the last parsed element contained.
            ServiceCompany serviceCompany = new ServiceCompany(baseCost,description,executionTime,id,isActive
                                                               ,isPriorityOrEmergency,modelId,name,projectId,sla,subjectDefault, type);

            return serviceCompany;
        }
        return null;
    }

    /**
     * Funcion getter para baseCost
     * @return baseCost
     */
    public double getBaseCost() {
        return baseCost;
    }

    /**
     * Funcion setter para baseCost
     * @param baseCost
     */
    public void setBaseCost(double baseCost) {
        this.baseCost = baseCost;
    }

    /**
     * Funcion getter para description
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Funcion setter para description
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Funcion getter para executionTime
     * @return executionTime
     */
    public int getExecutionTime() {
        return executionTime;
    }

    /**
     * Funcion setter para executionTime
     * @param executionTime
     */
    public void setExecutionTime(int executionTime) {
        this.executionTime = executionTime;
    }

    /**
     * Funcion getter para id
     * @return id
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
     * Funcion getter para isActive
     * @return isActive
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Funcion setter para isActive
     * @param active
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Funcion getter para isPriorityOrEmergency
     * @return isPriorityOrEmergency
     */
    public boolean isPriorityOrEmergency() {
        return isPriorityOrEmergency;
    }

    /**
     * Funcion setter para isPriorityOrEmergency
     * @param priorityOrEmergency
     */
    public void setPriorityOrEmergency(boolean priorityOrEmergency) {
        isPriorityOrEmergency = priorityOrEmergency;
    }

    /**
     * Funcion getter para modelId
     * @return modelId
     */
    public int getModelId() {
        return modelId;
    }

    /**
     * Funcion setter para modelId
     * @param modelId
     */
    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    /**
     * Funcion getter para name
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Funcion setter para name
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Funcion getter para projectId
     * @return projectId
     */
    public int getProjectId() {
        return projectId;
    }

    /**
     * Funcion setter para projectId
     * @param projectId
     */
    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    /**
     * Funcion getter para sla
     * @return sla
     */
    public String getSla() {
        return sla;
    }

    /**
     * Funcion setter para sla
     * @param sla
     */
    public void setSla(String sla) {
        this.sla = sla;
    }

    /**
     * Funcion getter para subjectDefault
     * @return subjectDefault
     */
    public String getSubjectDefault() {
        return subjectDefault;
    }

    /**
     * Funcion setter para subjectDefault
     * @param subjectDefault
     */
    public void setSubjectDefault(String subjectDefault) {
        this.subjectDefault = subjectDefault;
    }

    /**
     * Funcion getter para type
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * Funcion setter para type
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }
}
