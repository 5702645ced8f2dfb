/*
 * Models one inventory location. Gson calls deserialize on a registered instance, which returns a
 * fresh object filled from the JSON, and the result can travel between Android components as a
 * Parcelable. Only latitud has a setter, so after deserializing the other fields stay as read. The
 * Parcel constructor and writeToParcel keep the same seven-field order.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Inventory location (warehouse or site) from the inventory location list. Like ItemInventory it
 * is Parcelable and its own Gson deserializer; deserialize returns a new instance. isActive is 1
 * for active locations.
 */
public class InventoryLocation implements Parcelable, JsonDeserializer<InventoryLocation> {

    private long id;
    private String name;
    private String address;
    private String detailAddress;
    private double latitud;
    private double longitud;
    private int isActive;

    public InventoryLocation() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; any mismatch shifts every later value.
     */
    protected InventoryLocation(Parcel in) {
        id = in.readLong();
        name = in.readString();
        address = in.readString();
        detailAddress = in.readString();
        latitud = in.readDouble();
        longitud = in.readDouble();
        isActive = in.readInt();
    }

    public static final Creator<InventoryLocation> CREATOR = new Creator<InventoryLocation>() {
        @Override
        public InventoryLocation createFromParcel(Parcel in) {
            return new InventoryLocation(in);
        }

        @Override
        public InventoryLocation[] newArray(int size) {
            return new InventoryLocation[size];
        }
    };

    /**
     * A JSON null gives null. "Id" is required; the other keys may be missing or null and then
     * give "" or 0.
     */
    @Override
    public InventoryLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonNull()) {
            return null;
        }
        // getAsJsonObject throws IllegalStateException when the element is an array or a
        // primitive.
        JsonObject object = json.getAsJsonObject();
        InventoryLocation location = new InventoryLocation();
        // A missing "Id" makes get return null, so this call fails with an exception and no
        // location is returned.
        location.id = object.get("Id").getAsLong();
        location.name = text(object, "Name");
        location.address = text(object, "Address");
        location.detailAddress = text(object, "DetailAddress");
        // A missing or JSON null coordinate gives 0, so a location at 0,0 cannot be told apart
        // from one without coordinates.
        location.latitud = has(object, "Latitud") ? object.get("Latitud").getAsDouble() : 0;
        location.longitud = has(object, "Longitud") ? object.get("Longitud").getAsDouble() : 0;
        location.isActive = has(object, "IsActive") ? object.get("IsActive").getAsInt() : 0;
        return location;
    }

    private static boolean has(JsonObject object, String key) {
        // A missing key and a JSON null both count as absent.
        return object.get(key) != null && !object.get(key).isJsonNull();
    }

    private static String text(JsonObject object, String key) {
        // getAsString also turns a number into text, so 12 becomes "12".
        return has(object, key) ? object.get(key).getAsString() : "";
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public int getIsActive() {
        return isActive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(detailAddress);
        dest.writeDouble(latitud);
        dest.writeDouble(longitud);
        dest.writeInt(isActive);
    }
}
