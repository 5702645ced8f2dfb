package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.ActionTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Action;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filename: ActionFacade
 */

public class ActionFacade implements IJSONDeserializer {
    private static final String LOG_TAG = "ActionFacade";
    /**
     * Holds the list built by the last convertFrom call.
     */
    private List<Action> arrAction;

    /**
     * Atributo estatico para el patron Singleton
     */
    private static ActionFacade _instance;

    /**
     * Client shared by every query of this facade.
     */
    private ContentProviderClient providerClient;

    /**
     * Constructor de la clase
     */
    private ActionFacade() {

    }

    /**
     * Metodo que retorna una unica instancia que es de tipo ActionFacade para implementar el patron Singleton
     */
    public static ActionFacade getInstance() {
        // Created on first use; every later call returns the same instance.
        if (_instance == null) {
            _instance = new ActionFacade();
        }

        return _instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void convertFrom(JSONObject data) {
        // When "actions" is absent, the array stays empty and the loop runs zero times.
        JSONArray actionArray = new JSONArray();
        if (data.has("actions")) {
            JSONArray found = data.optJSONArray("actions");
            if (found != null) {
                actionArray = found;
            }
        }

        // Each call replaces the previous list, even when the input holds no actions.
        arrAction = new LinkedList<>();
        int i;
        JSONObject action;
        for (i = 0; i < actionArray.length(); i++){
            // Reset on each pass so that an element that fails to parse is skipped instead of
            // reusing the previous object.
            action = null;

            try{
                action = actionArray.getJSONObject(i);
            } catch (JSONException jsonEx) {
                Log.d(LOG_TAG, "Error al obtener el objeto Action (formato JSON)");
                jsonEx.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            }

            if (action != null) {
                // Flags are encoded as 1 = true; any other value or a missing key gives false. The
                // JSON carries no field or model id.
                Action actionObj = new Action(action.optInt("edit")==1, action.optInt("required")==1,
                        action.optInt("view")==1, action.optInt("rolId"), action.optInt("statusId"));
                arrAction.add(actionObj);
            }
        }
    }

    /**
     * Metodo que crea una instancia de tipo Action con los atributos recibidos en un cursor para ser luego agregados a la lista
     *
     * @param cursor Cursor desde el cual se desean obtener los datos de la instancia
     */
    private Action createAction(Cursor cursor) {
        // Database columns use snake_case (rol_id, status_id), unlike the camelCase JSON keys
        // (rolId, statusId).
        Action obj = new Action(
                DataBaseHelper.getInt(cursor, "edit") == 1, DataBaseHelper.getInt(cursor, "required") == 1,
                DataBaseHelper.getInt(cursor, "view") == 1, DataBaseHelper.getInt(cursor, "rol_id"),
                DataBaseHelper.getInt(cursor, "status_id"), DataBaseHelper.getLong(cursor, "field_id"),
                DataBaseHelper.getLong(cursor, "model_id"));
        return obj;
    }

    /**
     * Metodo que obtiene la accion de un campo de acuerdo al estado, al id de dicho campo y
     * al modelo.
     *
     * @param statusId estado al cual se le aplica la accion consultada.
     * @param fieldId la llave del campo para el cual se quiere consultar la accion
     */
    public Action get(long statusId, long fieldId, long modelId) {
        // Filters by status, field and model only; the role is not part of this lookup.
        String whereClause = String.format("%s ==? AND %s ==? AND %s ==? ",
                "status_id", "field_id", "model_id");

        String[] selectionArgs = new String[]{String.valueOf(statusId), String.valueOf(fieldId), String.valueOf(modelId)};

        Cursor cursor = null;
        Action action = null;
        try {
            cursor = getProvider().query(
                    URIBuilder.getInstance().createURI("AFLS_ACTION", null),
                    ActionTable.getColumns(),
                    whereClause, selectionArgs, null
            );
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (cursor != null) {
            // When several rows match, the last one is returned; the result is null when none
            // match or the query failed.
            while (cursor.moveToNext()) {
                action = createAction(cursor);
            }
            cursor.close();
        }

        return action;
    }

    /**
     * Instancia el objeto de tipo ContentProviderClient desde el cual se pueden consultar datos
     */
    private ContentProviderClient getProvider() {
        // Acquires a client for the WorkOrderProvider authority once and reuses it on later calls.
        if (providerClient == null) {
            providerClient = FieldServiceApplication.getContext().getContentResolver().acquireContentProviderClient(
                    "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider"
            );
        }
        return providerClient;
    }

    /**
     * Metodo que crea un objeto de tipo cursor con los datos consultados de la tabla con el Content Provider definido
     * y se recorre el cursor para asi por cada registro en la base de datos agregarlo a una lista.
     *
     * @return Retorna la lista de todos los registros seleccionados de la tabla.
     */
    public List<Action> list() {
        List<Action> actions = new LinkedList<>();

        Cursor cursor = null;
        try {
            cursor = getProvider().query(
                    URIBuilder.getInstance().createURI("AFLS_ACTION", null),
                    ActionTable.getColumns(),
                    null,
                    null, null
            );
        } catch (RemoteException rEx) {
            Log.d(LOG_TAG, "Error al obtener los registros de la tabla Action");
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A failed query gives an empty list instead of an exception.
        while (cursor != null && cursor.moveToNext()) {
            actions.add(createAction(cursor));
        }

        if (cursor != null) {
            cursor.close();
        }

        return actions;
    }

    /**
     * Metodo que permite agregar un registro de tipo Action a la tabla correspondiente en la DB
     */
    public void add(Action action) {
        ContentValues values = new ContentValues();
        // Booleans are stored as 1/0, matching the "== 1" test in createAction.
        values.put("edit", action.isEdit() ? 1 : 0);
        values.put("required", action.isRequired() ? 1 : 0);
        values.put("view", action.isView() ? 1 : 0);
        values.put("rol_id", Long.valueOf(action.getRol()));
        values.put("status_id", Long.valueOf(action.getStatusId()));
        values.put("field_id", Long.valueOf(action.getFielId()));
        values.put("model_id", Long.valueOf(action.getModelId()));

        try {
            getProvider().insert(URIBuilder.getInstance().createURI("AFLS_ACTION", null), values);
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Metodo que indica si existe una accion segun el rol, el estado, el campo y el modelo
     *
     * @param rolID id del rol que se quiere buscar
     * @param statusId id del estado
     * @param fieldId id del campo
     */
    public boolean findByRolIdAndStatusId(long rolID, long statusId, long fieldId, long modelId) {
        ContentProviderClient provider = getProvider();
        // Role, status, field and model together identify an action; uptade matches rows with the
        // same four columns.
        String whereClause = String.format("%s ==? AND %s ==? AND %s ==? AND %s ==?",
                "rol_id", "status_id", "field_id", "model_id");
        String[] selectionArgs = new String[]{String.valueOf(rolID), String.valueOf(statusId), String.valueOf(fieldId), String.valueOf(modelId)};

        Cursor cursor = null;
        try {
            cursor = provider.query(
                    URIBuilder.getInstance().createURI("AFLS_ACTION", null),
                    ActionTable.getColumns(),
                    whereClause, selectionArgs, null
            );
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        // False both when no row matches and when the query failed.
        return count > 0;
    }

    /**
     * Metodo que hace el update de una accion
     *
     * @param action accion a modificar, buscada por rol, estado, campo y modelo
     */
    public void uptade(Action action) {
        // The row is matched on its own key values, so the key columns are written back unchanged
        // and only edit, required and view change.
        String whereClause = String.format("%s ==? AND %s ==? AND %s ==? AND %s ==?",
                "rol_id", "status_id", "field_id", "model_id");
        String[] selectionArgs = new String[]{String.valueOf(action.getRol()), String.valueOf(action.getStatusId()),
                String.valueOf(action.getFielId()), String.valueOf(action.getModelId())};

        ContentValues values = new ContentValues();

        try {
            values.put("edit", action.isEdit() ? 1 : 0);
            values.put("required", action.isRequired() ? 1 : 0);
            values.put("view", action.isView() ? 1 : 0);
            values.put("rol_id", Long.valueOf(action.getRol()));
            values.put("status_id", Long.valueOf(action.getStatusId()));
            values.put("field_id", Long.valueOf(action.getFielId()));
            values.put("model_id", Long.valueOf(action.getModelId()));

            getProvider().update(URIBuilder.getInstance().createURI("AFLS_ACTION", null), values, whereClause, selectionArgs);
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Metodo que lista las acciones requeridas de un estado y un modelo
     */
    public List<Action> searchByModelIdAndStatusId (long status_id, long modelId) {
        ContentProviderClient provider = getProvider();

        List<Action> actions = new ArrayList<>();
        // required is stored as 1 for true, so the "1" argument keeps only required actions.
        String whereClause = String.format("%s ==? AND %s ==? AND %s ==? ",
                "status_id", "model_id",
                "required");
        String[] selectionArgs = new String[]{String.valueOf(status_id), String.valueOf(modelId), String.valueOf(1)};

        Cursor cursor = null;
        try {
            cursor = provider.query(
                    URIBuilder.getInstance().createURI("AFLS_ACTION", null),
                    ActionTable.getColumns(),
                    whereClause, selectionArgs, null
            );
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Empty when nothing matches or the query failed.
        while (cursor != null && cursor.moveToNext()) {
            actions.add(createAction(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        return actions;
    }
}
