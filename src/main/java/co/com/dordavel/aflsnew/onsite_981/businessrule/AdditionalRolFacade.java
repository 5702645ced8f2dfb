/*
 * Stores role rows in the AFLS_ROL table through the work-order content provider and parses roles
 * from a JSON response. convertFrom rebuilds the arrRol list from the "RolResult" array. The
 * query, insert, update and delete methods each acquire a provider client, run one operation and
 * release it, printing exceptions and returning null, false, 0 or an empty list on failure. For
 * update and existence checks, a role is identified by the combination of id, status_id and
 * field_id.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.RolTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Rol;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. arrRol is its only mutable state and is shared by every caller.
 */
public class AdditionalRolFacade implements IJSONDeserializer {

    private static AdditionalRolFacade _instance;
    private static final String LOG_TAG = "RolFacade";
    /**
     * Roles parsed by the latest convertFrom call. It is null until the first call and replaced,
     * not appended to, on each later call.
     */
    private List<Rol> arrRol;

    private AdditionalRolFacade() {
    }

    public static AdditionalRolFacade getInstance() {
        if (_instance == null) {
            _instance = new AdditionalRolFacade();
        }
        return _instance;
    }


    @Override
    public void convertFrom(JSONObject jsonObject) {
        JSONObject objectRol = null;
        JSONArray jsonRolArr = new JSONArray();

        if (jsonObject.has("RolResult")) {
            jsonRolArr = jsonObject.optJSONArray("RolResult");
        }

        arrRol = new LinkedList<>();

        for (int i = 0, size = jsonRolArr.length(); i < size; i++) {
            objectRol = null;
            try {
                objectRol = jsonRolArr.getJSONObject(i);
            } catch (JSONException e) {
                Log.d(LOG_TAG, "Error al obtener el objeto Rol (formato JSON)");
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (objectRol != null) {
                // optInt gives 0 and optString gives "" for missing keys, so incomplete entries
                // still become Rol objects. The JSON keys statusId and fieldId follow the
                // constructor order: id, name, status, field.
                Rol rol = new Rol(objectRol.optInt("id"),
                        objectRol.optString("name"),
                        objectRol.optInt("statusId"),
                        objectRol.optInt("fieldId")
                );

                arrRol.add(rol);
            }
        }
    }

    /**
     * Maps a table row to a Rol. The column names Name, status_id and field_id differ from the
     * JSON keys used in convertFrom.
     */
    private Rol createRol(Cursor cursor) {
        Rol rol = new Rol(
                DataBaseHelper.getInt(cursor, "id"),
                DataBaseHelper.getString(cursor, "Name"),
                DataBaseHelper.getInt(cursor, "status_id"),
                DataBaseHelper.getInt(cursor, "field_id"));
        return rol;
    }

    /**
     * Returns the role with this id, or null. If several rows share the id, each overwrites the
     * previous one and the last row read wins.
     */
    public Rol get(long id) {
        String whereId = "id == ?";
        String[] whereParams = {String.valueOf(id)};
        Cursor cursorRol = null;
        Rol rol = null;

        ContentProviderClient providerClient = getProvider();
        try {
            cursorRol = providerClient.query(URIBuilder.getInstance().createURI("AFLS_ROL", null), RolTable.getColumns(), whereId, whereParams, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Error al obtener el registro de la tabla Rol con el id: " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursorRol != null) {
            while (cursorRol.moveToNext()) {
                rol = createRol(cursorRol);
            }

            cursorRol.close();
        }

        if (providerClient != null) {
            providerClient.release();
        }

        return rol;
    }

    /**
     * Acquires a client of the work-order provider through the application Context. The result is
     * null when no provider is registered under the authority.
     */
    private ContentProviderClient getProvider() {
        Context context = FieldServiceApplication.getContext();
        String authority = "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider";
        ContentProviderClient providerClient = context.getContentResolver().acquireContentProviderClient(authority);
        return providerClient;
    }

    /**
     * Returns every role row, unfiltered and in the provider's default order, or an empty list if
     * the query fails.
     */
    public List<Rol> list() {
        List<Rol> roles = new LinkedList<>();
        Cursor cursorRol = null;

        ContentProviderClient providerClient = getProvider();
        try {
            cursorRol = providerClient.query(URIBuilder.getInstance().createURI("AFLS_ROL", null), RolTable.getColumns(), null, null, null);
        } catch (RemoteException e) {
            Log.d(LOG_TAG, "Error al obtener los registros de la tabla Rol");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        while (cursorRol != null && cursorRol.moveToNext()) {
            roles.add(this.createRol(cursorRol));
        }

        if (cursorRol != null) {
            cursorRol.close();
        }

        if (providerClient != null) {
            providerClient.release();
        }

        return roles;
    }

    /**
     * Inserts one role. The finally block releases the client whether or not insert throws.
     */
    public void add(Rol rol) {
        ContentValues cvn = new ContentValues();
        cvn.put("id", rol.getId());
        cvn.put("field_id", rol.getFieldId());
        cvn.put("Name", rol.getName());
        cvn.put("status_id", rol.getStatusId());

        ContentProviderClient providerClient = getProvider();
        try {
            providerClient.insert(URIBuilder.getInstance().createURI("AFLS_ROL", null), cvn);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (providerClient != null) {
                providerClient.release();
            }
        }
    }

    /**
     * True only when a row matches all three of id, status_id and field_id.
     */
    public boolean findRolByRolIdAndStatusIdAndFieldId(long rolId, long statusId, long fieldId) {

        ContentProviderClient providerClient = this.getProvider();
        Cursor cursor = null;
        String selection = String.format("%s == ? AND %s == ? AND %s == ? ",
                "id",
                "status_id",
                "field_id"
        );

        String args[] = {String.valueOf(rolId), String.valueOf(statusId), String.valueOf(fieldId)};
        try {
            cursor = providerClient.query(URIBuilder.getInstance().createURI("AFLS_ROL", null), RolTable.getColumns(), selection, args, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int count = 0;

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (providerClient != null) {
            providerClient.release();
        }
        return count > 0;

    }

    /**
     * The where clause matches on the same id, status_id and field_id values being written, so
     * only Name can change. A role whose status or field differs from the stored row matches
     * nothing.
     */
    public void update(Rol rol) {
        ContentValues cv = new ContentValues();
        String where = String.format("%s == ? AND %s == ? AND %s == ? ",
                "id",
                "status_id",
                "field_id");
        String wheres[] = {String.valueOf(rol.getId()), String.valueOf(rol.getStatusId()),
                String.valueOf(rol.getFieldId())};

        ContentProviderClient providerClient = getProvider();
        try {
            cv.put("id", rol.getId());
            cv.put("field_id", rol.getFieldId());
            cv.put("Name", rol.getName());
            cv.put("status_id", rol.getStatusId());

            providerClient.update(URIBuilder.getInstance().createURI("AFLS_ROL", null), cv, where, wheres);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (providerClient != null) {
                providerClient.release();
            }
        }
    }


    /**
     * eliminar por fiel id
     *
     * @param idfield, el id del campo
     * @return, los registros eliminados
     */
    public int removeRolesByFieldId(long idfield) {
        // Deletes every role for the field, whatever its id or status. Returns the deleted count,
        // or 0 if the delete throws.
        int rowsDelete = 0;
        String where = String.format("%s == ? ", "field_id");
        String args[] = {String.valueOf(idfield)};

        ContentProviderClient providerClient = this.getProvider();
        try {
            rowsDelete = providerClient.delete(URIBuilder.getInstance().createURI("AFLS_ROL", null), where, args);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (providerClient != null) {
                providerClient.release();
            }
        }

        return rowsDelete;
    }

}
