package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.SessionTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Session;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

/**
 * Clase almancen de los datos utilizados a la hora de iniciar sesion
 */
public class Sessions {

	private static Sessions _instance;

	private ContentProviderClient _provider;

	private Sessions() {
	}

	public static Sessions getInstance() {
		if (_instance == null) {
			_instance = new Sessions();
		}
		return _instance;
	}

	/**
	 * Obtiene el content provider
	 * 
	 * @return content provider
	 */
	private ContentProviderClient getProvider() {
		if (_provider == null) {
			_provider = FieldServiceApplication.getContext().getApplicationContext()
					.getContentResolver()
					.acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		}
		return _provider;
	}

	/**
	 * Agrega la información de session
	 * 
	 * @param session
	 *            Session objeto donde se reciben los datos de session
	 * @return long id-local
	 */
	public long add(Session session) {
		// Clearing first keeps the table at a single session. The delete goes straight to the
		// database while the insert goes through the provider. A failed delete is swallowed, so
		// the insert still runs.
		this.deleteAll();
		return this.makeAdd(session);
	}

	/**
	 * Actualiza la información de session
	 * 
	 * @param session
	 *            Session objeto donde se reciben los datos de session
	 * @return int numero de filas afectadas
	 */
	public int update(Session session) {
		// Rows are matched by username, and username, url and provider are all rewritten. Returns
		// the rows changed, 0 when no user matched, or -1 when the provider threw.
		String where = String.format("%s == ?",
				"session_username");
		String whereArgs[] = { String.valueOf(session.getUsername()) };
		try {
			ContentValues values = new ContentValues();
			values.put("session_username",
					session.getUsername());
			values.put("session_url", session.getUrl());
			values.put("session_provider",
					session.getProvider());
			// Actualiza la sesion del usuario
			return this
					.getProvider()
					.update(URIBuilder.getInstance().createURI("AFLS_SESSION",
							null), values, where, whereArgs);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Agrega la información de session
	 * 
	 * @param session
	 *            Session objeto donde se reciben los datos de session
	 * @return long id
	 */
	private long makeAdd(Session session) {
		ContentValues values = new ContentValues();
		values.put("session_provider", session.getProvider());
		values.put("session_url", session.getUrl());
		values.put("session_username", session.getUsername());
		Uri lastIdInserted = null;
		try {
			lastIdInserted = this.getProvider().insert(
					URIBuilder.getInstance().createURI("AFLS_SESSION", null),
					values);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the id parsed from the last URI segment, or -1 when the insert failed.
		return lastIdInserted != null ? Long.valueOf(lastIdInserted
				.getLastPathSegment()) : -1;
	}

	/**
	 * Obtiene el último dato de la tabla Session
	 * 
	 * @return Session objeto que contiene los datos de sesion
	 * @throws Exception
	 *             excepcion al obtener los datos
	 */
	public Session get() throws Exception {
		// Unlike the other methods, query errors here propagate to the caller.
		Session session = null;
		ContentProviderClient providerClient = this.getProvider();
		Cursor cursor = providerClient.query(URIBuilder.getInstance()
				.createURI("AFLS_SESSION", null),
				SessionTable.getColumns(), null, null, null);
		if (cursor != null) {
			// Takes the last row in the provider's order. Because add() clears the table first,
			// there is normally only one row.
			cursor.moveToLast();
			// Crea un objeto Session con los datos del cursor.
			session = this.getLastSession(cursor);
			cursor.close();
		}
		return session;
	}

	/**
	 * Obtiene el dato de un usuario de la tabla Session
	 * 
	 * @param username
	 *            username - user
	 * @return Session objeto que contiene los datos de sesion
	 * @throws Exception
	 *             excepcion al obtener los datos
	 */
	public Session get(String username) throws Exception {
		Session session = null;
		String where = "session_username == ?";
		String values[] = { username };
		ContentProviderClient providerClient = this.getProvider();
		Cursor cursor = providerClient.query(URIBuilder.getInstance()
				.createURI("AFLS_SESSION", null),
				SessionTable.getColumns(), where, values, null);
		// When several rows share the username, the last one read wins. Returns null when none
		// match.
		while (cursor != null && cursor.moveToNext()) {
			// Crea un objeto Session con los datos del cursor.
			session = this.getLastSession(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return session;
	}

	/**
	 * Crea un objeto session
	 * 
	 * @param cursor
	 *            Datos de la tabla AFLS_SESSION
	 * @return objeto Session
	 */
	private Session getLastSession(Cursor cursor) {
		Session session = new Session();
		// Asigna el provider
		session.setProvider(DataBaseHelper.getString(cursor,
				"session_provider"));
		// Asigna la url
		session.setUrl(DataBaseHelper.getString(cursor,
				"session_url"));
		// Asigna el username
		session.setUsername(DataBaseHelper.getString(cursor,
				"session_username"));
		return session;
	}

	/**
	 * Elimina todos los datos de la tabla AFLS_SESSION
	 */
	public void deleteAll() {
		SQLiteDatabase readableDatabase;
		String delete = " DELETE FROM AFLS_SESSION";
		try {
			// This bypasses the content provider and opens DataBaseHelper directly. Any exception
			// is only printed.
			readableDatabase = (new DataBaseHelper()).getReadableDatabase();

			readableDatabase.execSQL(delete);

			readableDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
