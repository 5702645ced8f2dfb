/*
 * Holds a vehicle type: an id, a transport mode and transit modes. It reads it from JSON, writes
 * it back through org.json or Gson, and orders instances by transport mode.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleType implements IJSONDeserializer, IJSONSerializer, Comparable<VehicleType> {

    private static final String LOG_TAG = "VehicleType";
    private int idVehicleType;
    private String transportMode;
    private String transitModes;

    /**
     * A null object is ignored. A missing or mistyped key is caught and logged, and fields read
     * before it stay set. The error-level log line runs for every non-null input, including
     * successful reads.
     */
    @Override
    public void convertFrom(JSONObject jsonObject) throws ServerException, JSONException {
        if (jsonObject != null) {
            try {
                setIdVehicleType(jsonObject.getInt("Id"));
                setTransportMode(jsonObject.getString("TransportMode"));
                setTransitModes(jsonObject.getString("TransitModes"));
            } catch (Exception e) {
                Log.d(LOG_TAG, "Error al obtener un tipo de Vehiculo.");
                e.printStackTrace();
            }
            Log.e(LOG_TAG, "Clase VehicleType");
        }
    }

    /**
     * The id is written under "IdVehicleType", not the "Id" key that convertFrom reads. Passing
     * this output back into convertFrom makes the id lookup fail and leaves the other two fields
     * unset. toGSON uses the same key.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        try {
            json.put("IdVehicleType", getIdVehicleType());
            json.put("TransportMode", getTransportMode());
            json.put("TransitModes", getTransitModes());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JsonObject toGSON() {
        JsonObject json = new JsonObject();
        json.addProperty("IdVehicleType", getIdVehicleType());
        json.addProperty("TransportMode", getTransportMode());
        json.addProperty("TransitModes", getTransitModes());
        return json;
    }

    public int getIdVehicleType() {
        return idVehicleType;
    }

    public void setIdVehicleType(int idVehicleType) {
        this.idVehicleType = idVehicleType;
    }

    public String getTransportMode() {
        return transportMode;
    }

    public void setTransportMode(String transportMode) {
        this.transportMode = transportMode;
    }

    public String getTransitModes() {
        return transitModes;
    }

    public void setTransitModes(String transitModes) {
        this.transitModes = transitModes;
    }

    /**
     * Orders by transport mode using String.compareTo, which is case-sensitive, so "Truck" sorts
     * before "bus". Both objects need a non-null transport mode.
     */
    @Override
    public int compareTo(VehicleType vehicleType) {
        return this.getTransportMode().compareTo(vehicleType.getTransportMode());
    }
}
