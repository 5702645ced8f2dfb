package co.com.dordavel.aflsnew.onsite_981.entity.account;

import co.com.dordavel.aflsnew.onsite_981.remote.response.EntityAuthenticationResponse;

import com.google.gson.JsonObject;

/**
 * The logged-in specialist's account: profile from the server user entity plus the url,
 * password and authorization token. It is valid once a successful authentication filled it.
 */
public class Account {

    private long id;
    private long specialistId;
    private String userName;
    private String specialistName;
    private String specialistFullName;
    private String specialistPhone;
    private String specialistEmail;
    private String url;
    private String password;
    private String token;
    private boolean valid;

    /**
     * Copies the authenticated user entity and marks the account valid. A null entity leaves the
     * account invalid.
     */
    public void setProperties(EntityAuthenticationResponse entity) {
        updateProperties(entity);
        valid = entity != null;
    }

    /**
     * Copies the user entity's profile; a null entity changes nothing.
     */
    public void updateProperties(EntityAuthenticationResponse entity) {
        if (entity == null) {
            return;
        }
        id = entity.getId();
        specialistId = entity.getId();
        userName = entity.getUserName();
        specialistName = entity.getName();
        specialistFullName = entity.getFullName();
        specialistEmail = entity.getEmail();
        specialistPhone = entity.getPhone();
    }

    /**
     * Profile update body: {"userInfo":{Id, Name, UserName, Email, Phone, FullName}}; callers add
     * the password keys to userInfo.
     */
    public JsonObject toGSON() {
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("Id", id);
        userInfo.addProperty("Name", specialistName);
        userInfo.addProperty("UserName", userName);
        userInfo.addProperty("Email", specialistEmail);
        userInfo.addProperty("Phone", specialistPhone);
        userInfo.addProperty("FullName", specialistFullName);
        JsonObject json = new JsonObject();
        json.add("userInfo", userInfo);
        return json;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSpecialistId(long specialistId) {
        this.specialistId = specialistId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSpecialistName() {
        return specialistName;
    }

    public void setSpecialistName(String specialistName) {
        this.specialistName = specialistName;
    }

    public String getSpecialistFullName() {
        return specialistFullName;
    }

    public void setSpecialistFullName(String specialistFullName) {
        this.specialistFullName = specialistFullName;
    }

    public String getSpecialistPhone() {
        return specialistPhone;
    }

    public void setSpecialistPhone(String specialistPhone) {
        this.specialistPhone = specialistPhone;
    }

    public String getSpecialistEmail() {
        return specialistEmail;
    }

    public void setSpecialistEmail(String specialistEmail) {
        this.specialistEmail = specialistEmail;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public boolean isValid() {
        return valid;
    }
}
