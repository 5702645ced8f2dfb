/*
 * Keeps permission records, each a name with a field id and a status id, in the AFLS_PERMISSION
 * table reached through the work-order content provider, and turns a JSON reply into Permission
 * objects. One shared instance is handed out by getInstance, and it caches a single
 * ContentProviderClient that is acquired on first use and kept for every later call. convertFrom
 * rebuilds an in-memory list from the AdditionalpermissionResult array. The other methods each
 * build a selection and call the provider directly: get and list read, add and update write, one
 * lookup tests for a field-and-status pair, and one deletes by field id. Provider errors are
 * printed and swallowed, so the returning methods give null, an empty list, false or zero instead
 * of throwing.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.PermissionTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Permission;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionFacade implements IJSONDeserializer {
	
	/**
	 * Holds the Permission objects built by the latest convertFrom call; it is null before the
	 * first call and replaced with a new list on each call.
	 */
	private List<Permission> arrAdditionalpermission;
	private static PermissionFacade _instance;
	private PermissionFacade () {
		
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static  PermissionFacade getInstance () {
		if (null == _instance) {
			_instance = new PermissionFacade ();
		}
		return _instance;
	}
	
	private static final String LOG_TAG = "AdditionalpermissionFacade";
	

	@Override
	public void convertFrom(JSONObject aRootObj) {
		JSONObject objPermission = null;
		// Starts as an empty array, so a reply without the AdditionalpermissionResult key, or with
		// a non-array value there, yields an empty list rather than a null dereference.
		JSONArray arrResult = new JSONArray();
		
		if (aRootObj.optJSONArray("AdditionalpermissionResult") != null) {
			arrResult = aRootObj.optJSONArray("AdditionalpermissionResult");
		}

		this.arrAdditionalpermission = new LinkedList<Permission> ();
		int iCount = arrResult.length();

		for (int i = 0; i < iCount; i++) {
			// Reset before each attempt so that an element that fails to parse is skipped, instead
			// of adding the previous element a second time.
			objPermission = null;
			try {
				objPermission = arrResult.getJSONObject(i);
			} catch (JSONException e) {
				Log.d(LOG_TAG, "Error al obtener el objeto Additionalpermission (formato JSON)");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (objPermission != null) {
				// optString and optInt fall back to their defaults (0 for the ints) when a key is
				// missing, so a partial object still produces a Permission.
				Permission objAdditionalpermission = new Permission(objPermission.optString("name"), objPermission.optInt("fieldId"), objPermission.optInt("statusId"));
				arrAdditionalpermission.add(objAdditionalpermission);
			}
		}
	}
	
	/**
	 * Reads the row the cursor is currently on; the caller must have moved the cursor onto a row
	 * first.
	 */
	private Permission createAdditionalpermission(Cursor cursor) {
		return new Permission(DataBaseHelper.getLong(cursor, "id"), 
				DataBaseHelper.getString(cursor, "name"),DataBaseHelper.getInt(cursor, "field_id"), 
				DataBaseHelper.getInt(cursor, "status_id"));
	}
	
	public Permission get(long lngID) {
		final String where = "id == ?";
		final String[] args = new String[] { String.valueOf(lngID) };
		Cursor cursor = null;
		Permission referencepermission = null;

		try {
			ContentProviderClient provider = getProvider();
			cursor = provider.query(
					URIBuilder.getInstance().createURI("AFLS_PERMISSION", null), PermissionTable.getColumns(), where, args, null);
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Error al obtener el registro de la tabla Additionalpermission con el id: " + lngID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			// If several rows share the id, the loop keeps the last one; with no rows, or a failed
			// query, the result stays null.
			while (cursor.moveToNext()) {
				referencepermission = createAdditionalpermission(cursor);
			}
			// Only the cursor is closed; the cached provider client stays open for later calls.
			cursor.close();
		}
		return referencepermission;
	}
	
	/**
	 * Shared by every method of the instance; it is set once by getProvider and not released in
	 * this class.
	 */
	private ContentProviderClient providerClient;

	private ContentProviderClient getProvider() {
		if (providerClient == null) {
			// acquireContentProviderClient gives null when no provider has this authority; the
			// null is not cached as a result, so the next call tries again.
			providerClient = FieldServiceApplication.getContext().getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		}
		return providerClient;
	}
	
	public List<Permission> list() {
		List<Permission> objAdditionalpermission = new LinkedList<Permission>();
		Cursor cursor = null;
		try {
			ContentProviderClient provider = getProvider();
			// A null selection and null arguments return every row of the table.
			cursor = provider.query(
					URIBuilder.getInstance().createURI("AFLS_PERMISSION", null), PermissionTable.getColumns(), null, null, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cursor is null when the query failed, and in that case the list is returned empty.
		while (cursor != null && cursor.moveToNext()) {
			objAdditionalpermission.add(createAdditionalpermission(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}
		return objAdditionalpermission;
	}
	
	public void add(Permission objAdditionalpermission) {
		ContentValues values = new ContentValues();
		// No id value is put, so the insert only supplies field_id, status_id and name.
		values.put("field_id", objAdditionalpermission.getFielId());
		values.put("status_id", objAdditionalpermission.getStatusId());
		values.put("name", objAdditionalpermission.getName());
	
		try {
			ContentProviderClient provider = getProvider();
			provider.insert(URIBuilder.getInstance().createURI("AFLS_PERMISSION", null), values);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			}
		}
	
// Consulta los permisos por ID de campo y estado
	public boolean findPermissionByFieldIdAndStatusId(long fieldId, long statusId) {
		ContentProviderClient provider = getProvider();
		String where = String.format("%s == ? AND %s == ? ", "field_id", "status_id");
		String[] args = new String[] { String.valueOf(fieldId), String.valueOf(statusId) };
		Cursor cursor = null;
		try {
			cursor = provider.query(
					URIBuilder.getInstance().createURI(
							"AFLS_PERMISSION", null),
							PermissionTable.getColumns(), where, args, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int num = 0;
		if (cursor != null) {
			// Only the row count matters; for field 5 and status 2 with one matching row, num is 1
			// and the method returns true.
			num = cursor.getCount();
			cursor.close();
		}
		return num > 0;
	}
	
	public void update(Permission permission)	{
		ContentValues values = new ContentValues();
		// Rows are matched on the same field and status ids that are then written back, so in
		// effect only name changes; when no row matches, the update touches nothing and inserts
		// nothing.
		String where = String.format("%s == ? AND %s == ? ",
				"field_id", 
				"status_id");
		
		String[] args = new String[] { String.valueOf(permission.getFielId()), String.valueOf(permission.getStatusId()) };
		try {
			values.put("field_id", permission.getFielId());
			values.put("status_id", permission.getStatusId());
			values.put("name", permission.getName());
			
			ContentProviderClient provider = getProvider();
			provider.update(URIBuilder.getInstance().createURI(
					"AFLS_PERMISSION", null), values, where,
					args);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int removePermissionByFieldId (long fieldId) {
		int ret = 0;
		String where = String.format("%s == ? ", "field_id");
		String[] args = new String[] { String.valueOf(fieldId) };
		try {
			ContentProviderClient provider = getProvider();
			// Removes every permission row for the field regardless of status and returns how many
			// were deleted, or 0 when the call fails.
			ret = provider.delete(URIBuilder.getInstance().createURI(
					"AFLS_PERMISSION", null), where, args);
		
		} catch (RemoteException e) {
			e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		return ret;
	}
	
}
