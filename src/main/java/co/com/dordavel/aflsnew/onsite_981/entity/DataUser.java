/*
 * Holds a user's profile fields (name, contact details, code, address, location, company) and
 * further session-style fields, and builds the profile part from a Gson tree. deserialize reads
 * the profile keys into locals, hands "Company" to Company's deserializer, and passes everything
 * to the eleven-argument constructor. The remaining fields are filled only through setters. JSON
 * nulls become "" or 0 instead of null.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

public class DataUser implements Serializable, JsonDeserializer<DataUser> {

    private long id;
    private long idSpecialist;
    private String userName;
    private String phoneSpecialist;
    private String emailSpecialist;
    private String codigo;
    private String address;
    private String detailAddress;
    /**
     * Latitude and longitude are kept as strings as read with getAsString, so a numeric JSON value
     * yields its text form.
     */
    private String latitud;
    private String longitud;
    private Company company;
    private String importedFrom;
    /**
     * password, token, tokentype, authenticationType, url, idSpecialist, nameSpecialist and
     * fullNameSpecialist have no constructor argument, so deserialize leaves them null or 0.
     */
    private String password;
    private String token;
    private String tokentype;
    private String fullNameSpecialist;
    private String authenticationType;
    private String url;
    private String nameSpecialist;

    public DataUser() {
    }

    /**
     * Positional constructor: the fifth argument sets codigo and the seventh sets detailAddress.
     * deserialize relies on this exact order.
     */
    public DataUser(long id, String userName, String phoneSpecialist, String emailSpecialist, String codigo, String address, String detailAddress, String latitud, String longitud, Company company, String importedFrom) {
        this.id = id;
        this.userName = userName;
        this.phoneSpecialist = phoneSpecialist;
        this.emailSpecialist = emailSpecialist;
        this.codigo = codigo;
        this.address = address;
        this.detailAddress = detailAddress;
        this.latitud = latitud;
        this.longitud = longitud;
        this.company = company;
        this.importedFrom = importedFrom;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdSpecialist() {
        return idSpecialist;
    }

    public void setIdSpecialist(long idSpecialist) {
        this.idSpecialist = idSpecialist;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokentype() {
        return tokentype;
    }

    public void setTokentype(String tokentype) {
        this.tokentype = tokentype;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNameSpecialist() {
        return nameSpecialist;
    }

    public void setNameSpecialist(String nameSpecialist) {
        this.nameSpecialist = nameSpecialist;
    }

    public String getFullNameSpecialist() {
        return fullNameSpecialist;
    }

    public void setFullNameSpecialist(String fullNameSpecialist) {
        this.fullNameSpecialist = fullNameSpecialist;
    }

    public String getPhoneSpecialist() {
        return phoneSpecialist;
    }

    public void setPhoneSpecialist(String phoneSpecialist) {
        this.phoneSpecialist = phoneSpecialist;
    }

    public String getEmailSpecialist() {
        return emailSpecialist;
    }

    public void setEmailSpecialist(String emailSpecialist) {
        this.emailSpecialist = emailSpecialist;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public String getImportedFrom() {
        return importedFrom;
    }

    public void setImportedFrom(String importedFrom) {
        this.importedFrom = importedFrom;
    }

    @Override
    public DataUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON null input only logs an info message and returns null.
        if (!json.isJsonNull()) {
            // id, address and importedFrom are locals that shadow the fields of the same names, so
            // deserialize leaves this instance unchanged and returns a fresh DataUser.
            long id;
            String name;
            String phone;
            String uniqueReference;
            String email;
            String address;
            String addlAddressInfo;
            String latitude;
            String longitude;
            String importedFrom = null;
            Company companyFinal = null;
            DataUser dataUser;
            JsonObject dataObject = json.getAsJsonObject();

            // Each of these keys must be present, because get returns null for an absent key and
            // isJsonNull would then be called on null. A JSON null becomes 0 or "".
            id = !dataObject.get("Id").isJsonNull() ? dataObject.get("Id").getAsLong() : 0;
            name = !dataObject.get("Name").isJsonNull() ? dataObject.get("Name").getAsString() : "";
            phone = !dataObject.get("Phone").isJsonNull() ? dataObject.get("Phone").getAsString() : "";
            uniqueReference = !dataObject.get("UniqueReference").isJsonNull() ? dataObject.get("UniqueReference").getAsString() : "";
            email = !dataObject.get("Email").isJsonNull() ? dataObject.get("Email").getAsString() : "";
            address = !dataObject.get("Address").isJsonNull() ? dataObject.get("Address").getAsString() : "";
            addlAddressInfo = !dataObject.get("AddlAddressInfo").isJsonNull() ? dataObject.get("AddlAddressInfo").getAsString() : "";
            latitude = !dataObject.get("Latitude").isJsonNull() ? dataObject.get("Latitude").getAsString() : "";
            longitude = !dataObject.get("Longitude").isJsonNull() ? dataObject.get("Longitude").getAsString() : "";
            // "Company" is optional, and companyFinal stays null when it is absent. When it holds
            // JSON null, Company.deserialize also returns null, so in both cases the user has no
            // company.
            if (dataObject.get("Company") != null) {
                Company companyDeserialize = new Company();
                companyFinal = companyDeserialize.deserialize(dataObject.get("Company"), null, null);
            }
            // This writes a local, not the instance field. When the key is absent, null is passed
            // into the result.
            if (dataObject.get("ImportedFrom") != null) {
                // A present key holding JSON null gives "", so getImportedFrom can return either
                // "" or null.
                importedFrom = !dataObject.get("ImportedFrom").isJsonNull() ? dataObject.get("ImportedFrom").getAsString() : "";
            }

            // Keys map to fields by constructor position: "Name" goes to userName, "Phone" to
            // phoneSpecialist, "Email" to emailSpecialist, "UniqueReference" to codigo, and
            // "AddlAddressInfo" to detailAddress. Example: "Name" "A" and "UniqueReference" "R1"
            // give getUserName() "A" and getCodigo() "R1".
            dataUser = new DataUser(id, name, phone, email, uniqueReference, address, addlAddressInfo, latitude, longitude, companyFinal, importedFrom);
            return dataUser;
        } else {
            Log.i("JsonNUllo", "nulo");
        }

        return null;
    }
}
