/*
 * Keeps the signed-in specialist's account data in the AFLS_USER_DATA table behind the work-order
 * content provider: credentials, token, server URL and contact details. add and update write a
 * DataUser's fields, and getSpecialist reads the table back. getIdSpecialist, getSpecialist(int)
 * and deleteUser build on that read, so each of them costs one query. The table is read as if it
 * held a single specialist; when several rows exist, the last row the cursor returns wins.
 * Availabilities reads the specialist id through the shared instance to filter its own query.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.constant.UserDataEnum;
import co.com.dordavel.aflsnew.onsite_981.database.UserDataTable;
import co.com.dordavel.aflsnew.onsite_981.entity.DataUser;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

public class DataUsers {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static DataUsers _instance;
	public DataUsers()
	{
		
	}
	public static DataUsers getInstance(){
		if(_instance==null){
			_instance= new DataUsers();
			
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
	 * Guarda el valor recibido como parametro
	 * 
	 * @param dataUser
	 *            La entidad que se desea guardar
	 * @return El identificador del registro guardado
	 */
	public long add(DataUser dataUser) {
		ContentValues values = new ContentValues();
		values.put("spec_id", dataUser.getIdSpecialist());
		values.put("spec_username", dataUser.getUserName());
		values.put("spec_password", dataUser.getPassword());
		values.put("spec_access_token", dataUser.getToken());
		values.put("spec_authentication_token_type", dataUser.getTokentype());
		values.put("spec_authentication_type", dataUser.getAuthenticationType());
		values.put("spec_url", dataUser.getUrl());
		values.put("spec_name", dataUser.getNameSpecialist());
		values.put("spec_full_name", dataUser.getFullNameSpecialist());
		values.put("spec_phone", dataUser.getPhoneSpecialist());
		values.put("spec_email", dataUser.getEmailSpecialist());
		Uri insertId = null;
		// The client is acquired outside the try, so only the insert is guarded. A null client
		// makes the insert throw, which is caught and yields -1, and the finally block releases
		// any client that was acquired.
		ContentProviderClient provider = getProvider();
		try {
			insertId = provider.insert(URIBuilder.getInstance().createURI("AFLS_USER_DATA", null), values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (provider != null) {
				provider.release();
			}
		}

		// The new row id is the last path segment of the returned URI; -1 means nothing was
		// inserted.
		return insertId != null ? Long.valueOf(insertId.getLastPathSegment()) : -1;
	}
	
	/**
	 * Obtiene de la base de datos el especialista guardado.
	 * 
	 * @return El ultimo especialista leido o null
	 */
	public DataUser getSpecialist() {
		DataUser dataUser = null;
		Cursor cursor = null;
		ContentProviderClient provider = getProvider();

		try {
			// The query has no selection or order, so every stored row is returned.
			cursor = provider.query(URIBuilder.getInstance().createURI("AFLS_USER_DATA", null),
					UserDataTable.getColumns(), null, null, null);
		} catch (Exception e) {
			// Query failures are only logged; the method then returns null, as if no specialist
			// were stored.
			Log.d("DataUsers", String.valueOf(e));
		}

		// Each row overwrites the previous result, which leaves the last row, or null when the
		// table is empty.
		while (cursor != null && cursor.moveToNext()) {
			dataUser = createDataUser(cursor);
		}

		if (cursor != null) {
			cursor.close();
		}
		if (provider != null) {
			provider.release();
		}

		return dataUser;
	}
	/**
	 * Maps the cursor's current row into a DataUser, reading the local "id" column as well as
	 * spec_id.
	 */
	public  DataUser createDataUser(Cursor cursor){
		DataUser result = new DataUser();
		result.setId(DataBaseHelper.getLong(cursor, "id"));
		result.setIdSpecialist(DataBaseHelper.getLong(cursor, "spec_id"));
		result.setUserName(DataBaseHelper.getString(cursor, "spec_username"));
		result.setPassword(DataBaseHelper.getString(cursor, "spec_password"));
		result.setToken(DataBaseHelper.getString(cursor, "spec_access_token"));
		result.setTokentype(DataBaseHelper.getString(cursor, "spec_authentication_token_type"));
		result.setAuthenticationType(DataBaseHelper.getString(cursor, "spec_authentication_type"));
		result.setUrl(DataBaseHelper.getString(cursor, "spec_url"));
		result.setNameSpecialist(DataBaseHelper.getString(cursor, "spec_name"));
		result.setFullNameSpecialist(DataBaseHelper.getString(cursor, "spec_full_name"));
		result.setPhoneSpecialist(DataBaseHelper.getString(cursor, "spec_phone"));
		result.setEmailSpecialist(DataBaseHelper.getString(cursor, "spec_email"));
		
		return result;
	}
	
	
	/**
	 * Actualiza el registro del especialista recibido como parametro en la base
	 * de datos
	 * 
	 * @param dataUser
	 *            El especialista que se desea actualizar
	 */
	public void update(DataUser dataUser) {
		// Matches rows by specialist id, so updating a spec_id that is not stored changes nothing
		// and adds no row.
		String where = String.format("%s ==?", "spec_id");
		String[] args = { String.valueOf(dataUser.getIdSpecialist()) };
		ContentValues values = new ContentValues();
		// spec_id is rewritten with the same value used in the selection, so the key does not
		// change.
		values.put("spec_id", dataUser.getIdSpecialist());
		values.put("spec_username", dataUser.getUserName());
		values.put("spec_password", dataUser.getPassword());
		values.put("spec_access_token", dataUser.getToken());
		values.put("spec_authentication_token_type", dataUser.getTokentype());
		values.put("spec_authentication_type", dataUser.getAuthenticationType());
		values.put("spec_url", dataUser.getUrl());
		values.put("spec_name", dataUser.getNameSpecialist());
		values.put("spec_full_name", dataUser.getFullNameSpecialist());
		values.put("spec_phone", dataUser.getPhoneSpecialist());
		values.put("spec_email", dataUser.getEmailSpecialist());
		ContentProviderClient provider = getProvider();
		try {
			provider.update(URIBuilder.getInstance().createURI("AFLS_USER_DATA", null),
					values, where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (provider != null) {
				provider.release();
			}
		}
	}
	
	
	/**
	 * Obtiene el identificador del especialista
	 * sincronizado por el usuario en la app
	 * 
	 * @return El identificador o 0 si no hay especialista
	 */
	public long getIdSpecialist() {
		DataUser dataUser = getSpecialist();
		// 0 stands for no stored specialist, and Availabilities uses this value directly in its
		// filter.
		return dataUser != null ? dataUser.getIdSpecialist() : 0;
	}
	
	/**
	 * Obtiene el dato de acuerdo a lo enviado por parametro del especialista
	 * sincronizado por el usuario en la app
	 * 
	 * @param value, Tipo de dato del Usuario e Especialista.
	 * 
	 * @return El dato solicitado o cadena vacia
	 */
	public String getSpecialist(int value) {
		// Returned unchanged when no specialist is stored or when the value matches none of the
		// cases below.
		String data = "";
		DataUser dataUser = getSpecialist();
		
		if (dataUser == null) {
			return data;
		}
		   // Only NAME, EMAIL, FULLNAME, PHONE and URL are handled. A getter may still return
		   // null, which is passed on to the caller.
		   switch (value) {
		   case UserDataEnum.NAME:
			   data = dataUser.getNameSpecialist();
			   break;
		   case UserDataEnum.EMAIL:
			   data = dataUser.getEmailSpecialist();
			   break;
		   case UserDataEnum.FULLNAME:
			   data = dataUser.getFullNameSpecialist();
			   break;
		   case UserDataEnum.PHONE:
			   data = dataUser.getPhoneSpecialist();
			   break;
		   case UserDataEnum.URL:
			   data = dataUser.getUrl();
			   break;
		   }
		
		return data;
	}
	
	/**
	 * Eliminar Usuario
	 * @return El numero de registros eliminados
	 */
	public int deleteUser() {

		int result = 0;

		// The current specialist is read first to learn which spec_id to delete. With none stored,
		// 0 is returned without touching the provider.
		DataUser dataUser = getSpecialist();

		if (dataUser == null) {
			return result;
		}
		String where = String.format("%s == ?", "spec_id");
		String[] args = { String.valueOf(dataUser.getIdSpecialist()) };


		ContentProviderClient provider = getProvider();
		try {
			// Stores the number of rows removed; an exception is logged and leaves 0.
			result = provider.delete(URIBuilder.getInstance().createURI("AFLS_USER_DATA", null), where, args);
		} catch (Exception e) {
			Log.d("DataUsers", String.valueOf(e));
		} finally {
			if (provider != null) {
				provider.release();
			}
		}

		return result;
	}
}
