/*
 * Models a company record and converts it to and from Gson trees, carrying its nested services as
 * JSON array text. deserialize reads each field, turns every "CompanyServices" element into a
 * CompanyService and back into a JsonObject, stores the array as a string, and builds a new
 * Company. toGSON parses that string again to nest the array. JSON nulls become "", 0 or false, so
 * toGSON sees non-null strings.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class Company implements Serializable, IJSONSerializer, JsonDeserializer<Company> {

    private String address;
    /**
     * JSON array text of the company services; toGSON parses it, so it must be valid array JSON or
     * empty.
     */
    private String jsonArrayCompanyServiceSend;
    private String contactEmail;
    private String contactName;
    private String contactPhone;
    private long id;
    private String importedFrom;
    private boolean isActive;
    private boolean isImported;
    private float latitude;
    private float longitude;
    private String name;
    private int projectId;
    private String uniqueReference;

    public Company() {}

    public Company(String address, String jsonArrayCompanyServiceSend, String contactEmail, String contactName, String contactPhone, long id, String importedFrom, boolean isActive, boolean isImported, float latitude, float longitude, String name, int projectId, String uniqueReference) {
        this.address = address;
        this.jsonArrayCompanyServiceSend = jsonArrayCompanyServiceSend;
        this.contactEmail = contactEmail;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.id = id;
        this.importedFrom = importedFrom;
        this.isActive = isActive;
        this.isImported = isImported;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.projectId = projectId;
        this.uniqueReference = uniqueReference;
    }

    @Override
    public JsonObject toGSON() {
        JsonObject companyGSON = new JsonObject();
        companyGSON.addProperty("Address", address);
        companyGSON.addProperty("ContactEmail", contactEmail);
        companyGSON.addProperty("ContactName", contactName);
        companyGSON.addProperty("ContactPhone", contactPhone);
        companyGSON.addProperty("Id", id);
        // importedFrom and jsonArrayCompanyServiceSend are both dereferenced with isEmpty, so they
        // must be non-null here. An empty importedFrom omits the "ImportedFrom" key.
        if (!importedFrom.isEmpty()) {
            companyGSON.addProperty("ImportedFrom", importedFrom);
        }
        companyGSON.addProperty("IsActive", isActive);
        companyGSON.addProperty("IsImported", isImported);
        companyGSON.addProperty("Latitude", latitude);
        companyGSON.addProperty("Longitude", longitude);
        companyGSON.addProperty("Name", name);
        companyGSON.addProperty("ProjectId", projectId);
        companyGSON.addProperty("UniqueReference", uniqueReference);
        // Text from deserialize is never empty: with no services it is "[]", which parses to an
        // empty array, so "CompanyServices" is still written. The key is skipped only for a
        // Company built with "" here.
        if (!jsonArrayCompanyServiceSend.isEmpty()) {
            JsonParser parser = new JsonParser();
            companyGSON.add("CompanyServices", parser.parse(jsonArrayCompanyServiceSend).getAsJsonArray());
        }

        // "AdditionalFields" is always written as a new empty array; no field holds content for
        // it.
        companyGSON.add("AdditionalFields", new JsonArray());
        return companyGSON;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }

    @Override
    public Company deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON null input returns null and leaves every field unchanged.
        if (!json.isJsonNull()) {
            Company company;
            JsonObject companyObject = json.getAsJsonObject();
            JsonArray companyService = new JsonArray();

            // Each read calls isJsonNull on get(key), which returns null for an absent key, so
            // every key read this way must be present. Values are written into this instance's
            // fields before they go to the new Company, so the deserializer instance keeps the
            // last record it read.
            address = !companyObject.get("Address").isJsonNull() ? companyObject.get("Address").getAsString() : "";

            JsonElement companyServicesElement = companyObject.get("CompanyServices");
            // An absent "CompanyServices" key leaves the array empty. A present key must hold an
            // array, since getAsJsonArray throws otherwise.
            if (companyServicesElement != null) {
                if (companyObject.get("CompanyServices").getAsJsonArray().size() > 0) {
                    // One CompanyService instance deserializes every element; each call returns a
                    // fresh object, which toGSON turns back into a JsonObject for the array.
                    CompanyService companyServiceDeserializer = new CompanyService();
                    JsonArray mJsonCompanyService = companyObject.get("CompanyServices").getAsJsonArray();
                    if (mJsonCompanyService != null && mJsonCompanyService.size() > 0) {
                        for (int i = 0; i < mJsonCompanyService.size(); i++) {
                            companyService.add(companyServiceDeserializer.deserialize(mJsonCompanyService.get(i), null, null).toGSON());
                        }
                    }
                }
            }
            contactEmail = !companyObject.get("ContactEmail").isJsonNull() ? companyObject.get("ContactEmail").getAsString() : "";
            contactName = !companyObject.get("ContactName").isJsonNull() ? companyObject.get("ContactName").getAsString() : "";
            contactPhone = !companyObject.get("ContactPhone").isJsonNull() ? companyObject.get("ContactPhone").getAsString() : "";
            id = !companyObject.get("Id").isJsonNull() ? companyObject.get("Id").getAsLong() : 0;
            importedFrom = !companyObject.get("ImportedFrom").isJsonNull() ? companyObject.get("ImportedFrom").getAsString() : "";
            isActive = !companyObject.get("IsActive").isJsonNull() ? companyObject.get("IsActive").getAsBoolean() : false;
            isImported = !companyObject.get("IsImported").isJsonNull() ? companyObject.get("IsImported").getAsBoolean() : false;
            latitude = !companyObject.get("Latitude").isJsonNull() ? companyObject.get("Latitude").getAsFloat() : 0;
            longitude = !companyObject.get("Longitude").isJsonNull() ? companyObject.get("Longitude").getAsFloat() : 0;
            name = !companyObject.get("Name").isJsonNull() ? companyObject.get("Name").getAsString() : "";
            projectId = !companyObject.get("ProjectId").isJsonNull() ? companyObject.get("ProjectId").getAsInt() : 0;
            uniqueReference = !companyObject.get("UniqueReference").isJsonNull() ? companyObject.get("UniqueReference").getAsString() : "";

            // companyService.toString() gives the array's JSON text, which toGSON later reparses.
            company = new Company(address, companyService.toString(), contactEmail, contactName, contactPhone, id, importedFrom,
                    isActive, isImported, latitude, longitude, name, projectId, uniqueReference);
            return company;
        }
        return null;
    }
}
