/*
 * Stores and reads map layer points in the AFLS_LAYER_POINT table behind the work-order content
 * provider, grouped by layer id. Each point is a named coordinate with a description, an icon path
 * and an active flag. saveLayerPoint inserts a list of points, and findByLayerId reads back the
 * active points of one layer. updateLayerIconPath sets one icon path on every point of a layer,
 * and removeLayerPointByLayerId deletes a layer's points. Every operation acquires a provider
 * client and releases it when done, and the private constructor leaves getInstance as the only way
 * to get an instance.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.LayerPointTable;
import co.com.dordavel.aflsnew.onsite_981.entity.LayerPoint;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class LayerPoints {

    private static final String LOG_TAG = "LayerPoints";
    private static LayerPoints _instance;

    private LayerPoints() {
    }

    public static LayerPoints getInstance() {
        if (_instance == null) {
            _instance = new LayerPoints();
        }

        return _instance;
    }

    /**
     * @return Retorna el content provider
     */
    private ContentProviderClient getProvider() {
        return FieldServiceApplication.getContext().getApplicationContext().getContentResolver()
                .acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
    }

    /**
     * Obtiene la lista de puntos activos de la capa con el id recibido
     *
     * @return Lista de puntos de la capa
     */
    public List<LayerPoint> findByLayerId(long idLayer) {

        // Only points whose is_active column equals 1 are returned, so the layer's inactive points
        // are left out.
        String where = String.format("%s ==? AND %s ==?", "id_layer",
                "is_active");
        // The arguments bind in order: first the layer id, then the text "1".
        String[] args = {String.valueOf(idLayer), String.valueOf(1)};

        List<LayerPoint> result = new ArrayList<LayerPoint>();


        Uri uri = URIBuilder.getInstance().createURI("AFLS_LAYER_POINT", null);

        Cursor cursor = null;
        ContentProviderClient provider = getProvider();
        try {
            // Only RemoteException is caught here; in that case the cursor stays null and an empty
            // list is returned.
            cursor = provider.query(uri, LayerPointTable.getColumns(), where, args, null);

        } catch (RemoteException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        }

        while (cursor != null && cursor.moveToNext()) {
            result.add(createLayerPoint(cursor));
        }

        if (cursor != null) {
            cursor.close();
        }
        provider.release();
        return result;
    }

    /**
     * Crea un nuevo punto de capa a partir de un cursor con sus datos
     *
     * @return Punto de capa
     */
    private LayerPoint createLayerPoint(Cursor cursor) {
        LayerPoint layerPoint = new LayerPoint();
        // Any value other than 1 reads as inactive.
        layerPoint.setActive(DataBaseHelper.getInt(cursor, "is_active") == 1 ? true : false);
        layerPoint.setId(DataBaseHelper.getLong(cursor, "id"));
        layerPoint.setDescription(DataBaseHelper.getString(cursor, "description"));
        layerPoint.setLatitud(DataBaseHelper.getDouble(cursor, "latitud"));
        layerPoint.setLongitud(DataBaseHelper.getDouble(cursor, "longitud"));
        layerPoint.setName(DataBaseHelper.getString(cursor, "name"));
        layerPoint.setIdLayer(DataBaseHelper.getLong(cursor, "id_layer"));
        // This column is not filled by saveLayerPoint; updateLayerIconPath sets it afterwards.
        layerPoint.setPathIcon(DataBaseHelper.getString(cursor, "icon_path"));
        return layerPoint;
    }

    /**
     * 	Guarda la lista de puntos de capas recibida en la base de datos
     *
     * @param pointList,  Lista de puntos a guardar
     */
    public void saveLayerPoint(List<LayerPoint> pointList) {

        try {
            // Each point gets its own client, acquired and released around a single insert.
            for (LayerPoint itemPoint : pointList) {
                ContentValues values = new ContentValues();
                values.put("id", itemPoint.getId());
                // findByLayerId later matches this column against 1, so points saved as inactive
                // are not read back.
                values.put("is_active", itemPoint.isActive());
                values.put("description", itemPoint.getDescription());
                values.put("latitud", itemPoint.getLatitud());
                values.put("longitud", itemPoint.getLongitud());
                values.put("id_layer", itemPoint.getIdLayer());
                values.put("name", itemPoint.getName());

                ContentProviderClient provider = getProvider();
                try {
                    provider.insert(URIBuilder.getInstance().createURI("AFLS_LAYER_POINT", null), values);
                } finally {
                    provider.release();
                }
            }

        } catch (RemoteException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        }
    }

    public void updateLayerIconPath(String icon, long id) {
        ContentProviderClient provider = getProvider();
        try {
            // Updates every point of the layer rather than a single point, because the id is
            // matched against id_layer.
            String where = String.format("%s == ?", "id_layer");
            String[] args = {String.valueOf(id)};
            ContentValues values = new ContentValues();
            values.put("icon_path", icon);
            provider.update(URIBuilder.getInstance().createURI("AFLS_LAYER_POINT", null), values,
                    where, args);
        } catch (RemoteException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        } finally {
            provider.release();
        }
    }

    public int removeLayerPointByLayerId(long layerId) {

        int elements = 0;
        // Deletes active and inactive points alike.
        String where = String.format("%s == ? ", "id_layer");
        String[] args = {String.valueOf(layerId)};
        ContentProviderClient provider = getProvider();

        try {
            elements = provider.delete(URIBuilder.getInstance().createURI("AFLS_LAYER_POINT", null),
                    where, args);
        } catch (RemoteException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        } catch (Exception e) {
            Log.d(LOG_TAG, String.valueOf(e));
        } finally {
            if (provider != null) {
                provider.release();
            }
        }

        // Count of removed rows; it is 0 when none matched or the delete threw.
        return elements;
    }


}
