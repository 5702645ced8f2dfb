/*
 * Stores and reads the links between surveys and services in the SURVEY_SERVICE table through the
 * same content provider authority as Surveys. convertFrom parses a JSON payload into an in-memory
 * list, and the remaining methods map provider rows to Surveyservice objects or write them. As in
 * Surveys, the class is a lazily created singleton holding one cached provider client.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.SurveyserviceTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyservice;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Surveyservices implements IJSONDeserializer {

	private final static String LOG_TAG = "Surveyservices";
	private static Surveyservices _instance = null;
	private List<Surveyservice> arrSurveyservice;
	private ContentProviderClient provider;

	private Surveyservices() {
		
	}

	public static Surveyservices getInstance() {
		if (_instance == null) {
			_instance = new Surveyservices();
		}
		return _instance;
	}

	@Override
	public void convertFrom(JSONObject json) {
		// inicializacion del array de relaciones encuesta-servicio
		JSONArray jsonArray = new JSONArray();
		if (json.has("SurveyserviceResult")) {
			jsonArray = json.optJSONArray("SurveyserviceResult");
		}
		// inicialización de la lista
		JSONObject jsonObject = null;
		// Replaced on each call, so only the latest payload's links are kept.
		arrSurveyservice = new LinkedList<Surveyservice>();
		// recorrer el array
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = null;
			try {
				jsonObject = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				Log.d(LOG_TAG, "Error al obtener el objeto Surveyservice (formato JSON)");
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (jsonObject != null) {
				// The JSON Id is kept on the object, but add writes only SurveyId and ServiceId,
				// so a stored row gets whatever Id the provider assigns.
				Surveyservice ob = new Surveyservice(
						jsonObject.optInt("Id"),
						jsonObject.optInt("Surveyid"),
						jsonObject.optInt("Serviceid")
				);

				arrSurveyservice.add(ob);
			}
		}
	}
	private Surveyservice createSurveyservice(Cursor cursor) {
		// Expects the cursor to be positioned on a row that has the Id, SurveyId and ServiceId
		// columns.
		return new Surveyservice(
				DataBaseHelper.getInt(cursor, "Id"),
				DataBaseHelper.getInt(cursor, "SurveyId"),
				DataBaseHelper.getInt(cursor, "ServiceId")
			);
	}

	public Surveyservice get(long id) {
		String[] args = new String[] { String.valueOf(id) };
		Cursor cursor = null;
		try {
			cursor = this.getProvider().query(URIBuilder.getInstance().createURI("SURVEY_SERVICE", null), SurveyserviceTable.getColumns(), "Id == ?", args, null);
		}
		catch (RemoteException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyservice con el id: " + id);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Surveyservice ob = null;
		if (cursor != null) {
			// If more than one row matched, the last row read is returned.
			while (cursor.moveToNext()) {
				ob = this.createSurveyservice(cursor);
			}
			cursor.close();
		}

		return ob;
	}

	private ContentProviderClient getProvider(){
		if (provider == null) {
			provider = FieldServiceApplication.getContext
					().getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		}
		return provider;
	}

	public List<Surveyservice> list() {
		List<Surveyservice> list = new LinkedList<Surveyservice>();
		Cursor cursor = null;
		try{
			cursor= this.getProvider().query(URIBuilder.getInstance().createURI("SURVEY_SERVICE", null), SurveyserviceTable.getColumns(), null, null, null);
		}
		catch (RemoteException e) {
			Log.d(LOG_TAG, "Error al obtener los registros de la tabla Surveyservice");
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		while (cursor != null && cursor.moveToNext()) {
			list.add(this.createSurveyservice(cursor));
		}
		if(cursor != null)
		{
			cursor.close();
		}

		return list;
	}

	public long add(Surveyservice ob) {
		ContentValues values = new ContentValues();
		values.put("SurveyId", ob.getSurveyid());
		values.put("ServiceId", ob.getServiceid());
		Uri uri = null;
		try
		{
			 uri = this.getProvider().insert(URIBuilder.getInstance().createURI("SURVEY_SERVICE", null), values);
		}
		catch (RemoteException e) {
			Log.d(LOG_TAG, "error al insertar un SurveyserviceTable "+e);
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.d(LOG_TAG, "error al insertar un SurveyserviceTable "+e);
			e.printStackTrace();
		}

		// The new row id is parsed from the last path segment of the returned URI; a URI ending in
		// 15 gives 15. The result is 0 when the insert failed or no URI came back.
		return (uri != null)?Long.valueOf(uri.getLastPathSegment()):0;
	}


	/**
	 *  Borra los SurveyServices que estan relacionados a una
	 *  encuesta especifica
	 */
	public int delete(long idSurvey) {
		String[] args = new String[] { String.valueOf(idSurvey) };
		int r = 0;

		try {
			// Deletes every link for the survey and returns the provider's count of deleted rows,
			// or 0 if the call failed.
			r = this.getProvider().delete(URIBuilder.getInstance().createURI("SURVEY_SERVICE", null), "SurveyId == ?", args);
		}
		catch (RemoteException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Error al obtener el registro de la tabla SurveyService con el idSurvey: " + idSurvey);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return r;

	}

	/**
	 *  Consulta la tabla Surveyservice buscando por el idService
	 */
	public Surveyservice findByServiceId(long idService) {
		String[] args = new String[] { String.valueOf(idService) };
		Cursor cursor = null;
		try {
			cursor = this.getProvider().query(URIBuilder.getInstance().createURI("SURVEY_SERVICE", null), SurveyserviceTable.getColumns(), "ServiceId == ?", args, null);
		}
		catch (RemoteException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyservice con el idService: " + idService);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Surveyservice ob = null;
		if (cursor != null) {
			// A service linked to several surveys yields only the last row read, in the provider's
			// default order.
			while (cursor.moveToNext()) {
				ob = this.createSurveyservice(cursor);
			}
			cursor.close();
		}

		return ob;
	}

}
