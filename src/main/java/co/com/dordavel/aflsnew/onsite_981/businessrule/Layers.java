/*
 * Reads and writes rows of the AFLS_LAYER table through the WorkOrderProvider content provider,
 * mapping each row to a Layer entity and back. One lazily created instance is shared and holds no
 * data. Each public method acquires its own provider client and releases it before returning.
 * saveLayer first calls existLayer to choose between update and insert, and list turns each cursor
 * row into a Layer through createLayer. Remote failures are logged rather than thrown, so callers
 * see an empty list or an unchanged table instead of an exception.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.LayerTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Layer;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Layers {

    private static Layers _instance;
    private final static String LOG_TAG = "Layers";

    private Layers() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static Layers getInstance() {
        if (_instance == null) {
            _instance = new Layers();
        }
        return _instance;
    }

    /**
     * Acquires a client for the provider by its authority; the caller must release it when done,
     * which each method here does after its query or write.
     */
    private ContentProviderClient getProvider() {
        return (FieldServiceApplication.getContext().getApplicationContext().getContentResolver()
                .acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider"));
    }

    /**
     * Metodo para listar las capas existentes de la tabla Layer
     * 
     * @return Lista de Capas en la tabla
     */
    public List<Layer> list() {
        List<Layer> layers = new ArrayList<>();
        Uri uri = URIBuilder.getInstance().createURI("AFLS_LAYER", null);
        Cursor cursor = null;
        ContentProviderClient provider = null;
        try {
            provider = getProvider();
            // No selection or sort order is passed, so every row comes back. If the call throws
            // RemoteException the cursor stays null and an empty list is returned.
            cursor = provider.query(uri, LayerTable.getColumns(), null, null, null);
        } catch (RemoteException e1) {
            Log.d(LOG_TAG, String.valueOf(e1));
        }
        while (cursor != null && cursor.moveToNext()) {
            layers.add(createLayer(cursor));
        }

        if (cursor != null) {
            cursor.close();
        }
        if (provider != null) {
            provider.release();
        }
        return layers;
    }

    /**
     * Crea un entity Layer a partir de un cursor
     * 
     * @param cursor
     *            Objeto El cursor a procesar.
     * @return Layer Obtenido de leer el cursor.
     */
    private Layer createLayer(Cursor cursor) {
        Layer layer = new Layer();
        try {
            // The flags are stored as integers. Only the value 1 counts as true, so 0 or any other
            // number yields false.
            int is_active = DataBaseHelper.getInt(cursor, "is_active");
            int is_delete = DataBaseHelper.getInt(cursor, "is_delete");
            layer.setId(DataBaseHelper.getLong(cursor, "id"));
            layer.setDescription(DataBaseHelper.getString(cursor, "description"));
            layer.setActive(is_active == 1);
            layer.setDelete(is_delete == 1);
            String modifiedDate = DataBaseHelper.getString(cursor, "modified_date");
            // saveLayer writes an empty string when no date is set, so empty text is skipped here
            // and the modified date stays unset instead of failing to parse.
            if (modifiedDate != null && modifiedDate.length() > 0) {
                layer.setModifiedDate(FieldServiceApplication.getDateFormat().parse(modifiedDate));
            }
            layer.setName(DataBaseHelper.getString(cursor, "name"));
            layer.setIconPath(DataBaseHelper.getString(cursor, "icon_path"));
        } catch (ParseException e) {
            // A parse failure ends the try block early. Name and icon path are read after the
            // date, so they stay unset on the returned Layer, while id, description and flags keep
            // their values.
            Log.d(LOG_TAG, String.valueOf(e));
        }

        return layer;
    }

    /**
     * Metodo para guardar la capa
     * 
     * @param layer
     *            El objeto capa para insertar o actualizar
     */
    public void saveLayer(Layer layer) {

        // existLayer runs its own query with its own provider client. A true result leads to an
        // update keyed on id; otherwise the row is inserted with the same id.
        boolean existLayer = existLayer(layer.getId());
        String selection = "id== ?";
        String[] selectionString = {String.valueOf(layer.getId())};
        ContentProviderClient provider = null;

        try {
            provider = getProvider();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", layer.getId());
            contentValues.put("description", layer.getDescription());
            // The booleans are put as Boolean values, which SQLite stores as 1 or 0, matching the
            // == 1 test in createLayer.
            contentValues.put("is_active", layer.isActive());
            contentValues.put("is_delete", layer.isDelete());

            if (layer.getModifiedDate() != null) {
                contentValues.put("modified_date", FieldServiceApplication.getDateFormat()
                        .format(layer.getModifiedDate()));
            } else {
                // An empty string stands for a missing date; createLayer recognises it and leaves
                // the date null when reading back.
                contentValues.put("modified_date", "");
            }

            contentValues.put("name", layer.getName());
            contentValues.put("icon_path", layer.getIconPath());

            if (existLayer) {
                provider.update(
                        URIBuilder.getInstance().createURI("AFLS_LAYER", null),
                        contentValues, selection, selectionString);
            } else {
                provider.insert(
                        URIBuilder.getInstance().createURI("AFLS_LAYER", null),
                        contentValues);
            }

        } catch (RemoteException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        } finally {
            if (provider != null) {
                provider.release();
            }
        }
    }

    /**
     * Verifica si la capa existe o no en la base de datos
     * 
     * @param id
     *            del objeto layer
     * @return boolean Indica si el objeto existe o no
     */
    public boolean existLayer(long id) {
        int recordCount = 0;
        String selection = "id== ?";
        String[] selectionString = {String.valueOf(id)};
        ContentProviderClient provider = null;

        try {
            provider = getProvider();
            Cursor cursor = provider.query(
                    URIBuilder.getInstance().createURI("AFLS_LAYER", null),
                    LayerTable.getColumns(), selection, selectionString, null);

            if (cursor != null) {
                recordCount = cursor.getCount();
                cursor.close();
            }

        } catch (RemoteException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        } catch (Exception e) {
            Log.d(LOG_TAG, String.valueOf(e));
        } finally {
            if (provider != null) {
                provider.release();
            }
        }
        // Any caught failure leaves the count at 0, so false is returned. For example, one
        // matching row gives a count of 1 and true.
        return recordCount <= 0 ? false : true;
    }

    /**
     * Elimina el layer del código en especifico
     * @param id del layer a eliminar
     */
    public void deleteLayer(long id) {
        // Builds the selection "id == ? " with the id bound as its argument, so only the row with
        // that id is removed; an id with no row deletes nothing.
        String selection = String.format("%s == ? ", "id");
        String[] selectionString = {String.valueOf(id)};
        ContentProviderClient provider = null;
        try {
            provider = getProvider();
            provider.delete(URIBuilder.getInstance().createURI("AFLS_LAYER", null),selection,selectionString);
        } catch (RemoteException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        } catch (Exception e) {
            Log.d(LOG_TAG, String.valueOf(e));
        } finally {
            if (provider != null) {
                provider.release();
            }
        }
    }
}
