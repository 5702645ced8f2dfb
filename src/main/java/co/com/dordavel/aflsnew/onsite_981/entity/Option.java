package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One choice of an "options" additional field (AFLS_OPTIONS).
 */
public class Option implements IJSONDeserializer {

    private long id;
    private String value;
    private long fieldId;
    private int order;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Reads an element of a field's "options" array. "id" and the "ItemId" the caller injects (the
     * owning field id) are required; a missing or null "value" gives "" and "order" 0.
     */
    @Override
    public void convertFrom(JSONObject json) throws ServerException, JSONException {
        setId(json.getLong("id"));
        setFieldId(json.getLong("ItemId"));
        setValue(!json.isNull("value") ? json.getString("value") : "");
        setOrder(json.optInt("order"));
    }
}
