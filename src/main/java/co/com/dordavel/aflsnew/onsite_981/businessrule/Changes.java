/*
 * Stores and reads Change records in the AFLS_CHANGES table behind the work-order content
 * provider. Each record holds an attribute's old and new value, a type and two related ids. save
 * inserts one change, list and listRelaID fetch the changes matching chan_revi_id or chan_rela_id,
 * and deleteAll removes rows by change id and type. Each operation acquires its own provider
 * client and releases it after the call, and createChange maps the current cursor row back into an
 * object. Errors are printed or logged and turned into empty or zero results instead of being
 * thrown.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.ChangesTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Change;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.LinkedList;
import java.util.List;

public class Changes {
	/**
	 * Tag for the debug log messages written when a query or insert fails.
	 */
	private final String LOG_TAG  = "CHANGES";
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static Changes _instance;
	
	public Changes ()
	{
	}
	public static Changes getInstance(){
		if(_instance==null){
			_instance = new Changes();
		}
		return _instance;
	}
	/**
	 * Lee la fila actual del cursor y crea un objeto "Change"
	 */
	private Change createChange(Cursor cursor) {
		// Reads only the cursor's current row; callers advance the cursor.
		Change change = new Change();
		change.setId(DataBaseHelper.getLong(cursor, "chan_id"));
		change.setAttribute(DataBaseHelper.getString(cursor, "chan_attribute"));
		change.setChangeType(DataBaseHelper.getString(cursor, "chan_type"));
		change.setNewValue(DataBaseHelper.getString(cursor, "chan_new_value"));
		change.setOldValue(DataBaseHelper.getString(cursor, "chan_old_value"));
		change.setRelaId(DataBaseHelper.getLong(cursor, "chan_rela_id"));
		change.setReviId(DataBaseHelper.getLong(cursor, "chan_revi_id"));
		return change;
	}
    

	/**
	 * Elimina los cambios con el identificador y tipo recibidos
	 * 
	 * @return El numero de cambios eliminados de la base de datos
	 */
	public int deleteAll(long id, String type) {

		// Filters on chan_id, the change's own key, together with chan_type, so only rows with
		// both that key and that type are removed.
		String where = String.format("%s == ? AND %s == ?",
				"chan_id",
				"chan_type");
		// The id is passed as text, and the two values bind to the placeholders in the order of
		// the where clause.
		String[] args = { String.valueOf(id), type };

		int result = 0;
		ContentProviderClient provider = null;
		try {
			provider = getProvider();
			result = provider.delete(URIBuilder.getInstance().createURI("AFLS_CHANGES", null), where,
					args);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (provider != null) {
			provider.release();
		}

		// Stays 0 when nothing matched or the delete threw.
		return result;
	}

	/**
	 * @return Retorna el content provider
	 */
	private ContentProviderClient getProvider() {
		return FieldServiceApplication.getContext().getApplicationContext().getContentResolver()
				.acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
	}

	public List<Change> list(long reviId) {
		List<Change> result = new LinkedList<Change>();

		// Selects every change whose chan_revi_id equals the argument.
		String where = String.format("%s == ?", "chan_revi_id");
		String[] args = { String.valueOf(reviId) };
		Cursor cursor = null;
		ContentProviderClient provider = null;
		try {
			provider = getProvider();
			cursor = provider.query(URIBuilder.getInstance().createURI("AFLS_CHANGES", null),
					ChangesTable.getColumns(), where, args, null);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, String.format("Error al obtener los cambios"+ "id %s",reviId ));
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null cursor, left by a failed query, yields an empty list.
		while (cursor != null && cursor.moveToNext()) {
			result.add(createChange(cursor));
		}

		if (cursor != null) {
			cursor.close();
		}
		if (provider != null) {
			provider.release();
		}

		return result;
	}
	
	

	public List<Change> listRelaID(long relaId) {
		List<Change> result = new LinkedList<Change>();

		// Same query as list, but keyed on chan_rela_id.
		String where = String.format("%s == ?", "chan_rela_id");
		String[] args = { String.valueOf(relaId) };
		Cursor cursor = null;
		ContentProviderClient provider = null;
		try {
			provider = getProvider();
			cursor = provider.query(URIBuilder.getInstance().createURI("AFLS_CHANGES", null),
					ChangesTable.getColumns(), where, args, null);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, String.format("Error al obtener los cambios"+ " id %s",relaId ));
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (cursor != null && cursor.moveToNext()) {
			result.add(createChange(cursor));
		}

		// The cursor is closed before the client is released, and both steps run whether or not
		// rows were read.
		if (cursor != null) {
			cursor.close();
		}
		if (provider != null) {
			provider.release();
		}

		return result;
	}
	
	
	/**
	 * Guarda el cambio como un registro en la base de datos
	 * 
	 * @param change
	 *            El objeto cambio
	 * @return El resultado de la operacion
	 */
	public long save(Change change) {
		ContentValues values = new ContentValues();
 		values.put("chan_type", change.getChangeType());
		values.put("chan_rela_id", change.getRelaId());
		values.put("chan_revi_id", change.getReviId());
		values.put("chan_attribute", change.getAttribute());
		values.put("chan_old_value", change.getOldValue());
		values.put("chan_new_value", change.getNewValue());
		Uri result = null;
		ContentProviderClient provider = null;
		try {
			provider = getProvider();
			result = provider.insert(URIBuilder.getInstance().createURI("AFLS_CHANGES", null), values);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, String.format("No fue posible guardar el cambio registrado sobre la orden de trabajo"));
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (provider != null) {
			provider.release();
		}
		// Failure returns 0 here, not the -1 used by the add methods in the other classes, so
		// callers must test for 0.
		return result != null ? Long.valueOf(result.getLastPathSegment()) : 0;
	}

}
