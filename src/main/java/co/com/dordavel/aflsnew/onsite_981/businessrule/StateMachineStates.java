/*
 * Stores and reads the state machine states of workflows through the content provider and notifies
 * observers when a workflow's states are cleared. Each operation acquires a fresh provider client
 * and releases it when done, so no client is held between calls. add writes one state row and
 * returns the id parsed from the new row's URI, findById maps a single row back to an entity, and
 * deleteAll removes every state of a workflow before notifying observers without an argument.
 * Inserting a state does not notify observers.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.StateMachineStatesTable;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineState;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.Observable;

public class StateMachineStates extends Observable {

	private static final String LOG_TAG = "WorkFlows";
	private static StateMachineStates _instance = null;

	/**
	 * Constructor vacio
	 */
	private StateMachineStates() {
		// No instances
	}

	/**
	 * Retorna una instancia de la clase
	 */
	public static StateMachineStates getInstance() {
		if (_instance == null)
			_instance = new StateMachineStates();
		return _instance;
	}

	public long add(StateMachineState stateMachine) {
		ContentValues values = new ContentValues();
		values.put("state_machine_state_id",
				stateMachine.getStateMachineStateId());
		values.put("workflow_id",
				stateMachine.getWorkFLowId());
		values.put("display_name",
				stateMachine.getDisplayName());
		values.put("definition_id",
				stateMachine.getDefinitionId());
		values.put("isInitial",
				stateMachine.getIsInitial());
		values.put("isEnd",
				stateMachine.getIsEnd());
		values.put("help_description",
				stateMachine.getHelpDescription());
		// Stored as a Long, while createStateMachineState reads it back with getInt.
		values.put("position_number",
				Long.valueOf(stateMachine.getPosition()));
		values.put("specialist_role",
				stateMachine.getIsRoleSpecialist());
		values.put("parent",
				stateMachine.getParent());
		values.put("isAttentionState",
				stateMachine.getIsAttentionState());
		
		Uri inserterRegister = null;
		// Acquired per call and released in finally, so the client is given back whether or not
		// the insert throws.
		ContentProviderClient provider = getProvider();

		try {
			inserterRegister = provider.insert(URIBuilder.getInstance().createURI("AFLS_STATEMACHINESTATE", null), values);

		} catch (RemoteException e) {
			Log.d(LOG_TAG, "error al insertar un StateMachineStatesTable ");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (provider != null)
				provider.release();
		}
		// 0 signals that the insert returned no URI.
		long idStateMachine = (inserterRegister != null ? Long
				.valueOf(inserterRegister.getLastPathSegment()) : 0);
		return idStateMachine;
	}

	public StateMachineState findById(long stateMachineId) {
		String clause = String.format("%s == ?",
				"state_machine_state_id");
		String[] clauseArgs = new String[] { String.valueOf(stateMachineId) };
		Cursor cursor = null;
		StateMachineState stateMachine = null;
		ContentProviderClient provider = getProvider();

		try {
			cursor = provider.query(
					URIBuilder.getInstance().createURI(
							"AFLS_STATEMACHINESTATE", null),
					StateMachineStatesTable.getColumns(), clause, clauseArgs,
					null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// If several rows share the id the last one read wins; null when none match.
		while (cursor != null && cursor.moveToNext()) {
			stateMachine = createStateMachineState(cursor);
		}
		
		if (cursor != null)
			cursor.close();
		// Released only after the cursor has been read and closed.
		if (provider != null)
			provider.release();
		return stateMachine;

	}

	/**
	 * There is no catch here, so any exception from DataBaseHelper reaches findById's caller.
	 */
	private StateMachineState createStateMachineState(Cursor cursor) {
		StateMachineState stateMachine = new StateMachineState();

		stateMachine
				.setStateMachineStateId(DataBaseHelper.getLong(cursor,
						"state_machine_state_id"));
		stateMachine.setWorkFLowId(DataBaseHelper.getLong(cursor,
				"workflow_id"));
		stateMachine.setDisplayName(DataBaseHelper.getString(cursor,
				"display_name"));
		stateMachine.setDefinitionId(DataBaseHelper.getLong(cursor,
				"definition_id"));
		stateMachine.setIsInitial(DataBaseHelper.getInt(cursor,
				"isInitial"));
		stateMachine.setIsEnd(DataBaseHelper.getInt(cursor,
				"isEnd"));
		stateMachine.setHelpDescription(DataBaseHelper.getString(cursor,
				"help_description"));
		stateMachine.setPosition(DataBaseHelper.getInt(cursor,
				"position_number"));
		stateMachine.setIsRoleSpecialist(DataBaseHelper.getInt(cursor,
				"specialist_role"));
		stateMachine.setParent(DataBaseHelper.getLong(cursor, "parent"));
		stateMachine.setIsAttentionState(DataBaseHelper.getInt(cursor, "isAttentionState"));
		return stateMachine;
	}

	public int deleteAll(long workFLowId) {

		String clause = String.format("%s == ?",
				"workflow_id");
		String[] clauseArgs = new String[] { String.valueOf(workFLowId) };
		int workFLowsStatesRows = 0;
		ContentProviderClient provider = getProvider();

		try {
			workFLowsStatesRows = provider.delete(
					URIBuilder.getInstance().createURI(
							"AFLS_STATEMACHINESTATE", null),
					clause, clauseArgs);
			// Notification follows a completed delete; a thrown delete skips it.
			triggerObservers();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (provider != null)
				provider.release();
		}

		return workFLowsStatesRows;
	}

	/**
	 * Returns a new client on every call, which the caller must release; the authority is the same
	 * one used by the other classes in this package.
	 */
	private ContentProviderClient getProvider() {
		return FieldServiceApplication.getContext().getApplicationContext().getContentResolver().acquireContentProviderClient(
				"co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
	}

	public void triggerObservers() {
		setChanged();
		this.notifyObservers();
	}

	/**
	 * Variant that hands the workflow id to observers as the notification argument.
	 */
	public void triggerObservers(long workFLowId) {
		setChanged();
		this.notifyObservers(workFLowId);
	}

}
