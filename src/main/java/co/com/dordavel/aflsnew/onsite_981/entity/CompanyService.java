/*
 * Models one service entry of a company: its id, service id, slaId and a nested ServiceCompany.
 * deserialize reads these from a Gson object and hands "Service" to ServiceCompany's own
 * deserializer. toGSON writes the three ids and the nested service back out. Company uses both
 * methods to round-trip each element of its services array.
 */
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

public class CompanyService implements Serializable, IJSONSerializer, JsonDeserializer<CompanyService> {
    private long id;
    private long serviceId;
    private long slaId;
    private ServiceCompany serviceCompany;

    public CompanyService() {

    }

    public CompanyService(long id, long serviceId, long slaId, ServiceCompany serviceCompany) {
        this.id = id;
        this.serviceId = serviceId;
        this.slaId = slaId;
        this.serviceCompany = serviceCompany;
    }

    @Override
    public CompanyService deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON null element returns null without touching any field.
        if (!json.isJsonNull()) {
            CompanyService companyService;
            JsonObject companyObject = json.getAsJsonObject();

            // get returns null for an absent key, so "Id", "ServiceId" and "SlaId" must be
            // present; a JSON null maps to 0. As in Company, the values land in this instance's
            // fields before the new object is built.
            id = !companyObject.get("Id").isJsonNull() ? companyObject.get("Id").getAsLong() : 0;
            serviceId = !companyObject.get("ServiceId").isJsonNull() ? companyObject.get("ServiceId").getAsLong() : 0;
            slaId = !companyObject.get("SlaId").isJsonNull() ? companyObject.get("SlaId").getAsLong() : 0;

            // When "Service" is absent, serviceCompany is null, even when Company
            // reuses one instance across a list.
            serviceCompany = null;
            // A "Service" key holding JSON null still passes this check and goes to
            // ServiceCompany.deserialize.
            if (companyObject.get("Service") != null) {
                ServiceCompany serviceCompanyDeserialize = new ServiceCompany();
                serviceCompany = serviceCompanyDeserialize.deserialize(companyObject.get("Service"), null, null);
            }
            // The returned object is new; this instance's fields serve only as scratch state for
            // the call.
            companyService = new CompanyService(id, serviceId, slaId, serviceCompany);
            return companyService;
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public long getSlaId() {
        return slaId;
    }

    public void setSlaId(long slaId) {
        this.slaId = slaId;
    }

    public ServiceCompany getServiceCompany() {
        return serviceCompany;
    }

    public void setServiceCompany(ServiceCompany serviceCompany) {
        this.serviceCompany = serviceCompany;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }

    @Override
    public JsonObject toGSON() {
        JsonObject companyServiceGSON = new JsonObject();
        // Gson keeps insertion order, so the output lists Id, SlaId, ServiceId, which is not the
        // field order.
        companyServiceGSON.addProperty("Id", id);
        companyServiceGSON.addProperty("SlaId", slaId);
        companyServiceGSON.addProperty("ServiceId", serviceId);
        // When serviceCompany is not set, Service is written as null.
        companyServiceGSON.add("Service",serviceCompany != null ? serviceCompany.toGSON() : null);
        return companyServiceGSON;
    }
}
