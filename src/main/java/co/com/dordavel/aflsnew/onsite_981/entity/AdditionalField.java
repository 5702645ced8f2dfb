/*
 * Carries one additional field's definition and, when built for an order, its value and status
 * flags. It is filled either from server JSON through convertFrom or field by field through the
 * setters, and moves between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel walk the same eighteen fields in the same order, writing booleans as 1 or 0. The
 * three-argument constructor builds list header rows and leaves every other field at its default.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.os.Parcel;
import android.os.Parcelable;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Additional-field definition (AFLS_ADDITIONAL_FIELD) plus, when built for an order, its value
 * and the required/visible/editable flags of the current status. Without an Action for the status
 * a field is visible, editable and optional.
 */
public class AdditionalField implements IJSONDeserializer, Parcelable {

    private long id;
    private String descripcion;
    private String formatValidator;
    private String helpMessage;
    private int itemId;
    private boolean keepHistory;
    private String label;
    private String name;
    private int order;
    private String state;
    private boolean status;
    private int typeId;
    private String value;
    private int modelId;
    private boolean required;
    /**
     * visible and editable start true and required starts false, so a fresh instance reads as
     * shown, editable and optional until something sets them. convertFrom never touches these
     * three fields.
     */
    private boolean visible = true;
    private boolean editable = true;
    /** Display text of the chosen option when typeId is options (value then holds its id). */
    private String valueOption;

    /**
     * Empty instance for convertFrom or the setters; its text fields stay null until one of them
     * runs.
     */
    public AdditionalField() {
    }

    /**
     * Header row of the fields list: the marker is both the id and the type id.
     */
    public AdditionalField(int id, String label, int typeId) {
        // The int id widens to the long field. Name, value and the other texts stay null here.
        this.id = id;
        this.label = label;
        this.typeId = typeId;
    }

    /**
     * Reads back in writeToParcel's order; a boolean is true only when its stored int is exactly
     * 1.
     */
    protected AdditionalField(Parcel in) {
        id = in.readLong();
        descripcion = in.readString();
        formatValidator = in.readString();
        helpMessage = in.readString();
        itemId = in.readInt();
        keepHistory = in.readInt() == 1;
        label = in.readString();
        name = in.readString();
        order = in.readInt();
        state = in.readString();
        status = in.readInt() == 1;
        typeId = in.readInt();
        value = in.readString();
        modelId = in.readInt();
        required = in.readInt() == 1;
        visible = in.readInt() == 1;
        editable = in.readInt() == 1;
        valueOption = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<AdditionalField> CREATOR = new Creator<AdditionalField>() {
        @Override
        public AdditionalField createFromParcel(Parcel in) {
            return new AdditionalField(in);
        }

        @Override
        public AdditionalField[] newArray(int size) {
            return new AdditionalField[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getFormatValidator() {
        return formatValidator;
    }

    public void setFormatValidator(String formatValidator) {
        this.formatValidator = formatValidator;
    }

    public String getHelpMessage() {
        return helpMessage;
    }

    public void setHelpMessage(String helpMessage) {
        this.helpMessage = helpMessage;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public boolean isKeepHistory() {
        return keepHistory;
    }

    public void setKeepHistory(boolean keepHistory) {
        this.keepHistory = keepHistory;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getValueOption() {
        return valueOption;
    }

    public void setValueOption(String valueOption) {
        this.valueOption = valueOption;
    }

    /**
     * Reads one element of "Fields" (plus the "ModelId" the caller injects) or of a related
     * order's "AdditionalFields". Only "id" is required; missing or null text gives "", numbers 0,
     * flags false. "valueOption" is only present on related orders.
     */
    @Override
    public void convertFrom(JSONObject json) throws ServerException, JSONException {
        // getLong throws JSONException when "id" is missing, null or not numeric. Because it runs
        // first, it fails before any field is changed. A numeric string such as "42" is coerced to
        // 42.
        setId(json.getLong("id"));
        // isNull is true both for a missing key and for JSON null, so either gives "". The key is
        // "description" while the field is descripcion. A non-string value becomes its text, so 5
        // gives "5".
        setDescripcion(!json.isNull("description") ? json.getString("description") : "");
        setFormatValidator(!json.isNull("formatValidator") ? json.getString("formatValidator") : "");
        setHelpMessage(!json.isNull("helpMessage") ? json.getString("helpMessage") : "");
        // optInt yields 0 for a missing, null or unparsable value and truncates decimals, so 3.9
        // gives 3.
        setItemId(json.optInt("itemId"));
        // optBoolean is true only for JSON true or the text "true" in any case; anything else,
        // including 1, gives false.
        setKeepHistory(json.optBoolean("keepHistory"));
        setLabel(!json.isNull("label") ? json.getString("label") : "");
        setName(!json.isNull("name") ? json.getString("name") : "");
        setOrder(json.optInt("order"));
        setState(!json.isNull("state") ? json.getString("state") : "");
        setStatus(json.optBoolean("status"));
        setTypeId(json.optInt("typeId"));
        setValue(!json.isNull("value") ? json.getString("value") : "");
        // Capitalised key, unlike the others; when it is absent the model id is 0.
        setModelId(json.optInt("ModelId"));
        setValueOption(!json.isNull("valueOption") ? json.getString("valueOption") : "");
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(descripcion);
        dest.writeString(formatValidator);
        dest.writeString(helpMessage);
        dest.writeInt(itemId);
        // Booleans go out as 1 or 0 ints, matching the == 1 checks in the Parcel constructor.
        dest.writeInt(keepHistory ? 1 : 0);
        dest.writeString(label);
        dest.writeString(name);
        dest.writeInt(order);
        dest.writeString(state);
        dest.writeInt(status ? 1 : 0);
        dest.writeInt(typeId);
        dest.writeString(value);
        dest.writeInt(modelId);
        dest.writeInt(required ? 1 : 0);
        dest.writeInt(visible ? 1 : 0);
        dest.writeInt(editable ? 1 : 0);
        // valueOption is last on both sides, so a new field must be appended at the same position
        // in the Parcel constructor too.
        dest.writeString(valueOption);
    }
}
