/*
 * Holds one point of a map layer. convertFrom fills every field except pathIcon from one element
 * of a layer's point list, and pathIcon is set separately through its setter.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Point of interest of a map layer (AFLS_LAYER_POINT). pathIcon is the local file of the layer's
 * downloaded icon, not a server value.
 */
public class LayerPoint implements IJSONDeserializer {

    private long id;
    private String name;
    private String description;
    private boolean active;
    private double latitud;
    private double longitud;
    private long idLayer;
    /**
     * Stays null after convertFrom until a caller sets it.
     */
    private String pathIcon;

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

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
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

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public long getIdLayer() {
        return idLayer;
    }

    public void setIdLayer(long idLayer) {
        this.idLayer = idLayer;
    }

    public String getPathIcon() {
        return pathIcon;
    }

    public void setPathIcon(String pathIcon) {
        this.pathIcon = pathIcon;
    }

    /**
     * Reads an element of a layer's "layerPoints". "id", "latitud", "longitud" and "idLayer" are
     * required.
     */
    @Override
    public void convertFrom(JSONObject json) throws JSONException {
        // getLong throws JSONException on a missing or null "id", before any field changes.
        setId(json.getLong("id"));
        setName(!json.isNull("name") ? json.getString("name") : "");
        setDescription(!json.isNull("description") ? json.getString("description") : "");
        // The key is "isActive"; when it is absent the point reads as inactive.
        setActive(json.optBoolean("isActive"));
        // getDouble throws when the key is missing or null. By then id, name, description and
        // active are already set, so a failed read leaves a partly filled point.
        setLatitud(json.getDouble("latitud"));
        setLongitud(json.getDouble("longitud"));
        // idLayer is read from each point itself, so a point without it fails even when it sits
        // inside its layer.
        setIdLayer(json.getLong("idLayer"));
    }
}
