package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map layer (AFLS_LAYER), a named group of points with an icon. Two layers are equal when their
 * ids are, which drives the new/removed reconciliation against the server list. showFirstLabel
 * marks the placeholder row of the layer spinner and is never stored.
 */
public class Layer implements IJSONDeserializer {

    private long id;
    private String name;
    private String description;
    private String iconPath;
    private boolean active;
    private boolean delete;
    private Date modifiedDate;
    private boolean showFirstLabel;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public boolean isShowFirstLabel() {
        return showFirstLabel;
    }

    public void setShowFirstLabel(boolean showFirstLabel) {
        this.showFirstLabel = showFirstLabel;
    }

    /**
     * Reads an element of "ListResult" / "GetByIdsResult". Only "id" is required; "layerPoints" is
     * read by the caller.
     */
    @Override
    public void convertFrom(JSONObject json) throws JSONException {
        setId(json.getLong("id"));
        setName(!json.isNull("name") ? json.getString("name") : "");
        setDescription(!json.isNull("description") ? json.getString("description") : "");
        setIconPath(!json.isNull("iconPath") ? json.getString("iconPath") : "");
        setActive(json.optBoolean("isActive"));
        setDelete(json.optBoolean("isDelete"));
        setModifiedDate(!json.isNull("modifiedDate") ? JSONUtils.getDateFromJson(json.getString("modifiedDate")) : null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Layer && ((Layer) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }
}
