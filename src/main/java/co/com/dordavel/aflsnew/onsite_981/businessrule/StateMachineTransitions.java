package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.StateMachineTransitionsTable;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineTransition;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Observable: deleteAll notifies observers with no argument, and triggerObservers(long) passes the
 * workflow id as the update argument. All reads and writes go through the content provider.
 */
public class StateMachineTransitions extends Observable {

    private static final String LOG_TAG = "StateMachineTransitions";

    /**
     * Instancia estatica de la clase (Singleton).
     */
    private static StateMachineTransitions _instance;

    /**
     * Cliente del proveedor de contenido, obtenido una sola vez.
     */
    private ContentProviderClient _provider;

    /**
     * Constructor de la clase
     */
    private StateMachineTransitions() {
    }

    /**
     * Obtiene la instancia de la clase.
     *
     * @return StateMachineTransitions instancia de la clase.
     */
    public static StateMachineTransitions getInstance() {
        // The single instance is created lazily on the first call.
        if (_instance == null) {
            _instance = new StateMachineTransitions();
        }

        return _instance;
    }


    /**
     * Agrega un nuevo StateMachineTransitions
     *
     * @param stateMachineTransition StateMachineTransition a insertar.
     * @return long id de la operacion realizada.
     */
    public long add(StateMachineTransition stateMachineTransition) {
        ContentValues values = new ContentValues();
        values.put("state_machine_transitions_id", stateMachineTransition.getStateMachineTransitionId());
        values.put("workflow_id", stateMachineTransition.getWorkFlowId());
        values.put("state_catalog_source_id", stateMachineTransition.getStateCatalogSourceId());
        values.put("state_catalog_target_id", stateMachineTransition.getStateCatalogTargetId());
        values.put("display_name", stateMachineTransition.getDisplayName());
        values.put("default_tran", stateMachineTransition.getIsDefautlTransition());

        // The result stays 0 when the insert throws or returns no URI. Otherwise it is the id
        // parsed from the returned URI.
        long result = 0;
        Uri stateMachineTransitionUri = null;
        try {
            stateMachineTransitionUri = getProvider().insert(URIBuilder.getInstance().createURI("AFLS_STATEMACHINETRANSITIONS", null), values);
        } catch (RemoteException e) {
            Log.d(LOG_TAG, "error al insertar un StateMachineTransitionsTable ");
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (stateMachineTransitionUri != null) {
            // The last path segment is parsed as the new row id; a URI ending in "/15" yields 15.
            result = Long.valueOf(stateMachineTransitionUri.getLastPathSegment());
        }
        return result;
    }

    /**
     * Obtiene un StateMachineTransitions a partir del identificador
     *
     * @param stateMachineTransitionId identificador del StateMachineTransitions.
     * @return StateMachineTransitions con el identificador especificado.
     */
    public StateMachineTransition findById(long stateMachineTransitionId) {
        StateMachineTransition stateMachineTransition = null;

        // This builds "state_machine_transitions_id == ?". The id is passed as a bound argument,
        // not concatenated.
        String selection = String.format("%s == ?", "state_machine_transitions_id");

        String[] selectArgs = {String.valueOf(stateMachineTransitionId)};

        Cursor cursor = null;
        try {
            cursor = getProvider().query(URIBuilder.getInstance().createURI("AFLS_STATEMACHINETRANSITIONS", null),
                    StateMachineTransitionsTable.getColumns(), selection, selectArgs, null);

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // If several rows match, the last one read is returned. The result is null when nothing
        // matches or the query threw.
        while (cursor != null && cursor.moveToNext()) {
            stateMachineTransition = createStateMachineTransition(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return stateMachineTransition;
    }

    /**
     * Obtiene un List<StateMachineTransitions> a partir del estado origen y del workflow,
     * con la transicion por defecto primero.
     *
     * @param idSource identificador del estado origen.
     * @param workFlowId identificador del workflow.
     * @return lista de StateMachineTransitions encontrados.
     */
    public List<StateMachineTransition> findByIdSource(long idSource, long workFlowId) {
        List<StateMachineTransition> stateMachineTransition = new ArrayList<StateMachineTransition>();

        // A row must match both the source state and the workflow.
        String selection = String.format("%s == ? AND %s == ?", "state_catalog_source_id", "workflow_id");

        String[] selectArgs = {String.valueOf(idSource), String.valueOf(workFlowId)};

        Cursor cursor = null;
        try {
            // "default_tran DESC" puts rows with a higher default_tran first, so a transition
            // flagged 1 comes before those flagged 0. The list is empty when nothing matches or
            // the query threw.
            cursor = getProvider().query(URIBuilder.getInstance().createURI("AFLS_STATEMACHINETRANSITIONS", null),
                    StateMachineTransitionsTable.getColumns(), selection, selectArgs, "default_tran DESC");

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        while (cursor != null && cursor.moveToNext()) {
            stateMachineTransition.add(createStateMachineTransition(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        return stateMachineTransition;
    }

    /**
     * Retorna el objeto StateMachineTransition con los datos del cursor.
     *
     * @param cursor con los datos de la consulta.
     * @return StateMachineTransition con los datos de la fila actual.
     */
    private StateMachineTransition createStateMachineTransition(Cursor cursor) {
        // These column names must match the keys written in add for a row to round-trip.
        StateMachineTransition stateMachineTransition = new StateMachineTransition();

        stateMachineTransition.setStateMachineTransitionId(DataBaseHelper.getLong(cursor, "state_machine_transitions_id"));
        stateMachineTransition.setWorkFlowId(DataBaseHelper.getLong(cursor, "workflow_id"));
        stateMachineTransition.setStateCatalogSourceId(DataBaseHelper.getLong(cursor, "state_catalog_source_id"));
        stateMachineTransition.setStateCatalogTargetId(DataBaseHelper.getLong(cursor, "state_catalog_target_id"));
        stateMachineTransition.setDisplayName(DataBaseHelper.getString(cursor, "display_name"));
        stateMachineTransition.setIsDefautlTransition(DataBaseHelper.getInt(cursor, "default_tran"));

        return stateMachineTransition;
    }


    /**
     * Borra todos los StateMachineTransitions relacionados con un workflow
     *
     * @return int con el numero de filas eliminadas.
     */
    public int deleteAll(long workFlowId) {
        // The result stays 0 if the delete throws; in that case observers are not notified.
        int deletedRows = 0;

        String selection = String.format("%s == ?", "workflow_id");
        String[] selectArgs = {String.valueOf(workFlowId)};

        try {
            deletedRows = getProvider().delete(URIBuilder.getInstance().createURI("AFLS_STATEMACHINETRANSITIONS", null), selection, selectArgs);
            // Observers are notified only after the delete returns, even when it removed 0 rows.
            triggerObservers();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return deletedRows;
    }

    /**
     * Obtiene lista de StateMachineTransitions a partir del id de un workflow
     *
     * @param workFlowId identificador del workflow.
     * @return lista de StateMachineTransitions.
     */
    public List<StateMachineTransition> findByIdWorkFlow(long workFlowId) {
        StateMachineTransition stateMachineTransition = null;
        List<StateMachineTransition> listStateMachineTransitions = new ArrayList<StateMachineTransition>();

        // The format string has one placeholder, so this yields "workflow_id == ?" and the second
        // argument is ignored.
        String selection = String.format("%s == ?", "workflow_id", "workflow_id");

        String[] selectArgs = {String.valueOf(workFlowId)};

        Cursor cursor = null;
        try {
            cursor = getProvider().query(URIBuilder.getInstance().createURI("AFLS_STATEMACHINETRANSITIONS", null),
                    StateMachineTransitionsTable.getColumns(), selection, selectArgs, null);

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // No sort order is passed, so rows come in the provider's order.
        while (cursor != null && cursor.moveToNext()) {
            stateMachineTransition = createStateMachineTransition(cursor);
            listStateMachineTransitions.add(stateMachineTransition);
        }
        if (cursor != null) {
            cursor.close();
        }
        return listStateMachineTransitions;
    }

    /**
     * Obtiene el ContentProviderClient de la base de datos SQLite de la base de datos.
     *
     * @return ContentProviderClient con el proveedor de la base de datos.
     */
    private synchronized ContentProviderClient getProvider() {
        // The client is acquired by provider authority on first use and reused afterwards.
        if (_provider == null) {
            _provider = FieldServiceApplication.getContext().getApplicationContext().getContentResolver()
                    .acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
        }
        return _provider;
    }

    /**
     * Notifica los cambios a los observadores de esta clase.
     */
    public void triggerObservers() {
         // setChanged must come first; without it Observable skips notification. notifyObservers
         // clears the flag afterwards.
         setChanged();
         notifyObservers();
     }

    /**
     * The workflow id reaches each observer's update() as a boxed Long argument.
     */
    public void triggerObservers(long workflowId) {
        setChanged();
        notifyObservers(workflowId);
    }
}
