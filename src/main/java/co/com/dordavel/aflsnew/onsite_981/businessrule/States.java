package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.StatesTable;
import co.com.dordavel.aflsnew.onsite_981.entity.State;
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
 * Clase encargada de gestionar las operaciones sobre la clase State.
 *
 */
public class States implements IJSONDeserializer {

	private static final String LOG_TAG = "States";

	/**
	 * Instancia estatica de la clase (Singleton).
	 */
	private static States _instance;

	/**
	 * Lista de estados.
	 */
	private List<State> states;

	/**
	 * Cliente del proveedor de la base de datos, obtenido una sola vez.
	 */
	private ContentProviderClient provider;

	/**
	 * Constructor de la clase; crea los estados por defecto si no hay ninguno.
	 */
	private States() {
		// The first getInstance call queries the table and seeds the five default states when it
		// is empty. An existing non-empty table is left untouched.
		int state = list().size();
		if (state == 0) {
			createStates();
		}
	}

	/**
	 * Obtiene la instancia de la clase.
	 * 
	 * @return instancia de la clase.
	 */
	public static States getInstance() {
		if (_instance == null) {
			_instance = new States();
		}

		return _instance;
	}

	/**
	 * Agrega un nuevo estado
	 * 
	 * @param state
	 *            state a insertar.
	 * @return long id de la operacion realizada.
	 */
	public long add(State state) {
		ContentValues values = new ContentValues();
		values.put("stat_id", state.getId());
		values.put("stat_name", state.getName());

		// The result stays -1 on failure, unlike StateMachineTransitions.add, which returns 0.
		long result = -1;
		Uri statesUri = null;

		try {
			statesUri = getProvider().insert(URIBuilder.getInstance().createURI("AFLS_STATES", null), values);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "No fue posible guardar el comentario");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (statesUri != null) {
			result = Long.valueOf(statesUri.getLastPathSegment());
		}
		return result;
	}

	/**
	 * This fills only the in-memory states list and writes nothing to the database. Without
	 * "StatesResult" the list ends up empty.
	 */
	@Override
	public void convertFrom(JSONObject json) {

		JSONArray stateArrayJSON = new JSONArray();
		if (json.has("StatesResult"))
			stateArrayJSON = json.optJSONArray("StatesResult");

		// Each call replaces the list from any previous conversion.
		states = new LinkedList<State>();
		int tama = stateArrayJSON.length();
		JSONObject itemJSONObject = null;
		for (int i = 0; i < tama; i++) {
			itemJSONObject = null;
			try {
				itemJSONObject = stateArrayJSON.getJSONObject(i);
			} catch (JSONException e) {
				Log.d(LOG_TAG, "Error al obtener el objeto State (formato JSON)");
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (itemJSONObject != null) {
				// A missing "Id" becomes 0 and a missing "Name" becomes an empty string.
				long id = itemJSONObject.optLong("Id");
				String name = itemJSONObject.optString("Name");
				State state = new State(id, name);
				states.add(state);
			}
		}
	}

	/**
	 * Retorna el objeto State con los datos del cursor.
	 * 
	 * @param cursor
	 *            con los datos de la consulta.
	 * @return Estado con los datos de la fila actual.
	 */
	private State createState(Cursor cursor) {
		State state = new State(DataBaseHelper.getLong(cursor, "stat_id"), DataBaseHelper.getString(cursor, "stat_name"));
		return state;
	}

	/**
	 * Obtiene el estado con el identificador especificado.
	 * 
	 * @param id
	 *            identificador del estado.
	 * @return State estado con el identificador especificado.
	 */

	public State get(long id) {
		State state = null;
		String where = "stat_id == ?";
		String[] selectionArgs = { String.valueOf(id) };
		Cursor cursor = null;

		try {
			cursor = getProvider().query(URIBuilder.getInstance().createURI("AFLS_STATES", null), StatesTable.getColumns(), where, selectionArgs,
					null);
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.d("TAG_STATES", "Error al obtener el estado id: " + id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			// If several rows match, the last one read wins. The result is null when none match or
			// the query threw.
			while (cursor.moveToNext()) {
				state = createState(cursor);
			}
			cursor.close();
		}
		return state;
	}

	/**
	 * Obtiene el estado con el nombre especificado.
	 * 
	 * @param name
	 *            nombre del estado.
	 * @return State estado con el nombre especificado.
	 */
	public State getByName(String name) {
		State state = null;
		// This needs an exact match on the stored name, such as "Open" from createStates.
		String condition = "stat_name==?";
		String[] args = { name };

		Cursor cursor = null;
		try {
			cursor = getProvider().query(URIBuilder.getInstance().createURI("AFLS_STATES", null), StatesTable.getColumns(), condition, args,
					null);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "Error al obtener los estados");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			while (cursor.moveToNext()) {
				state = createState(cursor);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return state;
	}

	/**
	 * This returns the ids of the states whose names are in the list, using one OR'd placeholder
	 * per name. For example, ["Open", "Cancel"] gives "stat_name==? OR stat_name==?" with those
	 * two arguments. Ids come in provider order, not input order, and unknown names are simply
	 * absent.
	 */
	public List<Long> getIDs(List<String> listNames) {
		String[] args = new String[listNames.size()];
		List<Long> lstIDs = new ArrayList<Long>();
		String condition = "stat_name==?";

		for (int i = 0; i < listNames.size(); i++) {
			// The condition already starts with one placeholder, so only names after the first
			// append another. The placeholder count must equal args.length.
			if (i < listNames.size() - 1) {
				if (listNames.get(i) != null)
					condition = condition.concat(" OR stat_name==?");
			}

			args[i] = listNames.get(i);
		}

		Cursor cursor = null;

		try {
			cursor = getProvider().query(URIBuilder.getInstance().createURI("AFLS_STATES", null), StatesTable.getColumns(), condition, args,
					null);
		} catch (RemoteException e) {
			Log.d("TAG_STATES", "Error al obtener el nombre");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (cursor != null && cursor.moveToNext()) {
			lstIDs.add(DataBaseHelper.getLong(cursor, "stat_id"));
		}
		if (cursor != null) {
			cursor.close();
		}

		return lstIDs;
	}

	/**
	 * Obtiene el ContentProviderClient de la base de datos SQLite de la base de datos.
	 * 
	 * @return ContentProviderClient con el proveedor de la base de datos.
	 */
	private ContentProviderClient getProvider() {
		if (provider == null) {
			provider = FieldServiceApplication.getContext().getContentResolver()
					.acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		}
		return provider;
	}

	/**
	 * Obtiene una lista con los estados registrados.
	 * 
	 * @return List<State> lista con los estados registrados.
	 */
	public List<State> list() {
		// This reads the whole table with no filter or order.
		final List<State> list = new LinkedList<State>();

		Cursor cursor = null;
		try {
			cursor = getProvider().query(URIBuilder.getInstance().createURI("AFLS_STATES", null), StatesTable.getColumns(), null, null, null);
		} catch (RemoteException e) {
			Log.d("TAG_STATES", "Error al obtener los estados");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (cursor != null && cursor.moveToNext()) {
			list.add(createState(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}

		return list;
	}

	/**
	 * The ids 1 to 5 and their names are fixed. getByName and getIDs must use these exact strings,
	 * such as "Cancel", not "Cancelled".
	 */
	public void createStates(){
		State stateOpen = new State(1, "Open");
		State stateProcess = new State(2, "Process");
		State stateStandBy = new State(3, "StandBy");
		State stateExecuted = new State(4, "Executed");
		State stateCancelled = new State(5, "Cancel");

		this.add(stateOpen);
		this.add(stateProcess);
		this.add(stateStandBy);
		this.add(stateExecuted);
		this.add(stateCancelled);
	}
}
