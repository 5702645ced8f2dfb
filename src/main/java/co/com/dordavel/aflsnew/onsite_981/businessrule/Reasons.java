/*
 * Stores reasons linked to state-machine transitions in the AFLS_REASONS table through the
 * work-order content provider, and notifies java.util.Observable observers when reasons are
 * deleted. Each operation acquires its own provider client and releases it when done. add inserts
 * one reason and returns the id parsed from the new row's URI. findByIdStateMachineTransition
 * lists the reasons for one transition. deleteAll asks StateMachineTransitions for a workflow's
 * transitions and deletes the reasons of each one in turn.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.ReasonsTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Reason;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineTransition;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class Reasons extends Observable {
	private static Reasons _instance;

	private static final String LOG_TAG = "Reasons";
	
	private Reasons() {
	}

	/**
	 * Creates the shared instance on the first call; the observers registered on it are shared by
	 * every caller.
	 */
	public static Reasons getInstance() {
		if (null == _instance) {
			_instance = new Reasons();
		}
		return _instance;
	}

	public long add(Reason reason) {

		// Stays 0 when the insert fails or throws, so 0 signals that no row was added.
		int reasonId = 0;
		Uri uri = null;
		ContentValues values = new ContentValues();
		values.put("reason_id", reason.getReasonId());
		values.put("description", reason.getDescriptions());
		values.put("state_machine_transitions_id", reason.getStateMachineTransitionId());

		ContentProviderClient provider = null;
		try {
			provider = getProvider();
			uri = provider.insert(URIBuilder.getInstance().createURI(
					"AFLS_REASONS", null), values);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "error al insertar un ReasonsTable ");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the client in finally, so it is freed even when the insert throws.
			if (null != provider) {
				provider.release();
			}
		}
		if (null != uri) {
			// Parses the new row's id from the last path segment of the URI; a URI ending in /8
			// gives 8.
			reasonId = Integer.valueOf(uri.getLastPathSegment());
		}

		return reasonId;
	}

	public List<Reason> findByIdStateMachineTransition(long stateMachineTransitionId) {
		List<Reason> lstReasons = new ArrayList<Reason>();
		final String where = "state_machine_transitions_id == ?";
		final String[] args = new String[] { String.valueOf(stateMachineTransitionId) };
		
		Cursor cursor = null;
		// The client is acquired outside the try block, and only RemoteException is caught around
		// the query.
		ContentProviderClient provider = getProvider();
		try {
			cursor = provider.query(URIBuilder.getInstance().createURI(
					"AFLS_REASONS", null),
					ReasonsTable.getColumns(), where, args, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		

		while (null != cursor && cursor.moveToNext()) {
			final Reason reason = createReasons(cursor);
			lstReasons.add(reason);
		}
		if (null != cursor) {
			cursor.close();
		}
		// Releases the client acquired at the start of this method once the cursor has been read
		// and closed.
		provider.release();
		return lstReasons;
	}

	private Reason createReasons(Cursor cursor) {
		Reason reason = new Reason();
		reason.setReasonId(DataBaseHelper.getLong(cursor, "reason_id"));
		reason.setDescriptions(DataBaseHelper.getString(cursor,
				"description"));
		reason.setStateMachineTransitionId(DataBaseHelper.getLong(cursor,
				"state_machine_transitions_id"));
		
		return reason;
	}

	/**
	 * Each transition's delete notifies the observers once, so a workflow with three transitions
	 * notifies them three times, and it does so even when some transitions had no reasons.
	 */
	public void deleteAll(long workFlowId) {
		List<StateMachineTransition> lstStateMachineTransitions = StateMachineTransitions.getInstance().findByIdWorkFlow(workFlowId);
		for (StateMachineTransition stateMachineTransition : lstStateMachineTransitions) {
			delete(stateMachineTransition.getStateMachineTransitionId());
		}
	}

	public int delete(long stateMachineTransitionId) {
		final String where = String.format("%s == ?", "state_machine_transitions_id");
		final String[] args = new String[] { String.valueOf(stateMachineTransitionId) };
		
		int result = 0;
		ContentProviderClient provider = null;
		try {
			provider = getProvider();
			result = provider.delete(URIBuilder.getInstance().createURI(
					"AFLS_REASONS", null), where, args);
			// Observers are notified after each delete call that does not throw, even when no row
			// matched; if the delete throws, the notification is skipped.
			triggerObservers();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != provider) {
				provider.release();
			}
		}
		Log.d("ReasonsDelete", String.valueOf(result));
		return result;
	}

	/**
	 * Acquires a new client on every call; every caller in this class releases it after use.
	 */
	private ContentProviderClient getProvider() {
		ContentProviderClient client = FieldServiceApplication.getContext()
				.getApplicationContext().getContentResolver()
				.acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		return client;
	}

	public void triggerObservers() {
		// setChanged is required because notifyObservers does nothing unless the changed flag is
		// set; notifyObservers then clears the flag.
		setChanged();
		notifyObservers();

	}

	public void triggerObservers(long workFlowStepId) {
		setChanged();
		// The step id is passed as the argument of each observer's update method, boxed as a Long.
		notifyObservers(workFlowStepId);
	}
}
