/*
 * Holds the specialist assigned to a service, with two dates, contact strings, a total and an
 * optional Provider, and converts it to and from Gson trees. deserialize reads capitalized keys
 * from a JsonObject, turns JSON nulls into defaults and returns a new instance through the full
 * constructor. toGSON writes most fields back under the same keys. toJSON returns null. Because
 * the class implements Serializable, Java serialization of an instance with a non-null Provider
 * also needs that Provider to be serializable.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entidad correspondiente al Especialista asignado al servicio.
 * @see JsonDeserializer
 * @see IJSONSerializer
 */
public class SpecialistAssign implements Serializable, IJSONSerializer, JsonDeserializer<SpecialistAssign> {

    private long id;
    private Date attendantDate;
    private Date travelStartDate;
    private String name;
    private String userName;
    private String phone;
    private String email;
    /**
     * Stays 0 when the incoming Total is a JSON null, and toGSON writes it back unchanged.
     */
    private double total;
    private Provider provider;

    public SpecialistAssign(){}

    /**
     * Takes phone before email, unlike the field order. deserialize passes its values in this same
     * order, so swapping these parameters would swap the two strings.
     */
    public SpecialistAssign(long id, Date attendantDate, Date travelStartDate, String name, String userName, String phone, String email, double total, Provider provider) {
        this.id = id;
        this.attendantDate = attendantDate;
        this.travelStartDate = travelStartDate;
        this.name = name;
        this.userName = userName;
        this.phone = phone;
        this.email = email;
        this.total = total;
        this.provider = provider;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getAttendantDate() {
        return attendantDate;
    }

    public void setAttendantDate(Date attendantDate) {
        this.attendantDate = attendantDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getTravelStartDate() {
        return travelStartDate;
    }

    public void setTravelStartDate(Date travelStartDate) {
        this.travelStartDate = travelStartDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    /**
     * Builds a new instance from the JSON and leaves this one untouched. Each key read below, except
     * the optional Provider, must
     * be present, because get() on an absent key returns null and the isJsonNull() call on it
     * would throw.
     */
    @Override
    public SpecialistAssign deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        if (!json.isJsonNull()) {
            JsonObject jsonObject = json.getAsJsonObject();

            // A JSON null Id becomes 0, and the boxed Long is unboxed when it is passed to the
            // constructor.
            Long id = (!jsonObject.get("Id").isJsonNull()) ? jsonObject.get("Id").getAsLong() : 0L;
            // A JSON null AttendantDate is replaced by the current time rather than kept as null,
            // so a null on input reads back as the moment of deserialization. TravelStartDate
            // below follows the same rule.
            Date attendantDate = (!jsonObject.get("AttendantDate").isJsonNull()) ? JSONUtils.getDateFromJson(jsonObject.get("AttendantDate").getAsString()) : new Date();
            // Null strings become empty strings, so these four getters never return null on an
            // instance built here.
            String name = (!jsonObject.get("Name").isJsonNull()) ? jsonObject.get("Name").getAsString() : "";
            String userName = (!jsonObject.get("UserName").isJsonNull()) ? jsonObject.get("UserName").getAsString() : "";
            String email = (!jsonObject.get("Email").isJsonNull()) ? jsonObject.get("Email").getAsString() : "";
            String phone = (!jsonObject.get("Phone").isJsonNull()) ? jsonObject.get("Phone").getAsString() : "";
            double total = (!jsonObject.get("Total").isJsonNull()) ? jsonObject.get("Total").getAsDouble() : 0;
            Date travelStartDate = (!jsonObject.get("TravelStartDate").isJsonNull()) ? JSONUtils.getDateFromJson(jsonObject.get("TravelStartDate").getAsString()) : new Date();
            // Provider is the only key checked with has(), so it may be absent. Its value is built
            // by a fresh Provider's own deserialize, using the same context.
            Provider provider = (jsonObject.has("Provider") && !jsonObject.get("Provider").isJsonNull()) ? new Provider().deserialize(jsonObject.get("Provider"), Provider.class, context) : null;

            return new SpecialistAssign(id, attendantDate, travelStartDate, name, userName, phone, email, total, provider);
        } else {
            // A JSON null element produces no instance, only a fixed log line, and the method
            // returns null.
            Log.i("JsonNUllo", "nulo");
            return null;
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Returns null, so toGSON is the only output path this class provides.
        return null;
    }

    @Override
    public JsonObject toGSON() {
        JsonObject specialistJson = new JsonObject();

        // Gson stores a null String value as a JSON null, so these keys are present even when the
        // field is null.
        specialistJson.addProperty("Id", getId());
        specialistJson.addProperty("Name", getName());
        specialistJson.addProperty("UserName", getUserName());
        specialistJson.addProperty("Phone", getPhone());
        specialistJson.addProperty("Email", getEmail());
        // Graph is always written, with a JSON null value.
        specialistJson.add("Graph", null);
        specialistJson.addProperty("Total", getTotal());
        // AttendantDate is never written. TravelStartDate and Provider are left out entirely when
        // null, unlike the string fields.
        if (travelStartDate != null) {
            specialistJson.addProperty("TravelStartDate", JSONUtils.getJsonFromDate(travelStartDate));
        }
        if (provider != null) {
            specialistJson.add("Provider", provider.toGSON());
        }

        return specialistJson;
    }

}
