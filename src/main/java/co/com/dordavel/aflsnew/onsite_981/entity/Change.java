/*
 * Holds one recorded edit (change type, attribute, old and new value, extra data) tied to a review
 * id or a relation id, and converts it to and from JSON. convertFrom fills the fields from an
 * org.json object. toJSON and toGSON write the same eight keys back out through getReviId and
 * getRelaId, so an id is emitted only while the other id is not positive.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Change implements IJSONDeserializer, IJSONSerializer {

    /**
     * Read only by toString.
     */
    private final String LOG_TAG = "CHANGE";
    private String data;
    private String oldValue;
    private String newValue;
    private String attribute;
    private String changeType;
    private long id;
    /**
     * The two ids are plain longs; the getters below treat a value of 0 or less as unset.
     */
    private long relaID;
    private long reviID;

    public Change() {
    }

    public Change(String changeType, long reviId, long relaId, String attribute, String oldValue, String newValue) {
        this.changeType = changeType;
        this.relaID = relaId;
        this.reviID = reviId;
        this.attribute = attribute;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns null whenever reviID is positive, so a change bound to a review hides its relation
     * id. Example: reviID 7 and relaID 3 gives null here and also null from getReviId, because
     * each getter checks the other id.
     */
    public Long getRelaId() {
        if (reviID>0)
            return null;
        return relaID;
    }

    public void setRelaId(long relaId) {
        this.relaID = relaId;
    }

    /**
     * Mirror of getRelaId: reviID 5 with relaID 0 returns 5, and any positive relaID makes this
     * null.
     */
    public Long getReviId() {
        if (relaID>0)
            return null;
        return reviID;
    }

    public void setReviId(long reviId) {
        this.reviID = reviId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    @Override
    public void convertFrom(JSONObject jsonObject) {
        // getLong and getString throw JSONException for a missing key, and the catch only prints
        // it. Fields set before the failing key keep their new values, and later fields keep their
        // old ones.
        try {
            this.setId(jsonObject.getLong("Id"));
            this.setChangeType(jsonObject.getString("ChangeType"));
            this.setAttribute(jsonObject.getString("Attribute"));
            this.setOldValue(jsonObject.getString("OldValue"));
            this.setNewValue(jsonObject.getString("NewValue"));
            // optLong yields 0 for a missing key, so an absent id leaves that id unset instead of
            // aborting the read.
            this.setReviId(jsonObject.optLong("ReviewId"));
            this.setRelaId(jsonObject.optLong("RelationId"));
            this.setData(jsonObject.getString("Data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject changeJSON = new JSONObject();
        changeJSON.put("Id", id);
        changeJSON.put("ChangeType", changeType);
        changeJSON.put("Attribute", attribute);
        changeJSON.put("OldValue", oldValue);
        changeJSON.put("NewValue", newValue);
        // org.json's put with a null value removes the key, so "ReviewId" or "RelationId" is left
        // out whenever its getter returns null.
        changeJSON.put("ReviewId", getReviId());
        changeJSON.put("RelationId", getRelaId());
        changeJSON.put("Data", data);
        return changeJSON;
    }

    @Override
    public String toString() {
        return "Change{" +
                "LOG_TAG='" + LOG_TAG + '\'' +
                ", id=" + id +
                ", relation=" + relaID +
                ", review=" + reviID +
                ", changeType='" + changeType + '\'' +
                ", data='" + data + '\'' +
                ", entityId='" + attribute + '\'' +
                ", entityType='" + oldValue + '\'' +
                ", synchronize='" + newValue + '\'' +
                '}';
    }

    @Override
    public JsonObject toGSON() {
        JsonObject changeGSON = new JsonObject();
        changeGSON.addProperty("Id", id);
        changeGSON.addProperty("ChangeType", changeType);
        changeGSON.addProperty("Attribute", attribute);
        changeGSON.addProperty("OldValue", oldValue);
        changeGSON.addProperty("NewValue", newValue);
        // Unlike toJSON, Gson's addProperty stores a null Number as JSON null, so both id keys are
        // always present here.
        changeGSON.addProperty("ReviewId", getReviId());
        changeGSON.addProperty("RelationId", getRelaId());
        changeGSON.addProperty("Data", data);
        return changeGSON;
    }
}
