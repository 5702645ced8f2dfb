/*
 * Parses survey records from a JSON payload and stores and reads them in the local AFW_SURVEY
 * table. Single-row reads, inserts, deletes and full listings go through a content provider
 * client, which is acquired once and cached. The service and work-order lookups instead open their
 * own SQLite database and join AFW_SURVEY with a link table. For the first survey those lookups
 * find, they attach its questions, and their response choices, from Surveyquestions and
 * Surveyqres. The class is a singleton created lazily, so the cached client and the parsed list
 * live as long as the process.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.SurveyTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Survey;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyqrespchoice;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyquestion;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Surveys implements IJSONDeserializer {

	private final static String LOG_TAG = "Surveys";
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static Surveys _instance = null;
	/**
	 * convertFrom replaces this with a new list on each call, so earlier parsed surveys are
	 * dropped rather than merged.
	 */
	private List<Survey> arrSurvey;
	/**
	 * Filled lazily by getProvider and then reused by every provider-based method in this class.
	 */
	private ContentProviderClient provider;

	private Surveys() {
		
	}

	public static Surveys getInstance() {
		if (_instance == null) {
			_instance = new Surveys();
		}
		return _instance;
	}

	@Override
	public void convertFrom(JSONObject json) {
		// inicializacion del array de encuestas
		JSONArray jsonArray = new JSONArray();
		// Without a SurveyResult key the array stays empty, the loop runs zero times, and the list
		// ends up empty.
		if (json.has("SurveyResult")) {
			jsonArray = json.optJSONArray("SurveyResult");
		}
		// inicialización de la lista
		JSONObject jsonObject = null;
		arrSurvey = new LinkedList<Survey>();
		// recorrer el array
		for (int i = 0; i < jsonArray.length(); i++) {
			// Reset on each pass so that when getJSONObject fails, the previous element is not
			// added a second time.
			jsonObject = null;
			try {
				jsonObject = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				Log.d(LOG_TAG, "Error al obtener el objeto Survey (formato JSON)");
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (jsonObject != null) {
				// optInt and optString return 0 and an empty string for missing keys, so an
				// incomplete record becomes a Survey with default fields rather than an error. The
				// JSON keys capitalise only the first letter, while the database columns read in
				// createSurvey use camel case.
				Survey ob = new Survey(
						jsonObject.optInt("Surveyid"),
						jsonObject.optInt("Applicationid"),
						jsonObject.optInt("Categoryid"),
						jsonObject.optInt("Companyid"),
						jsonObject.optInt("Conceptid"),
						jsonObject.optInt("Createdby"),
						jsonObject.optInt("Projectid"),
						jsonObject.optInt("Modifiedby"),
						jsonObject.optInt("Satisfactionlevel"),
						jsonObject.optInt("Status"),
						jsonObject.optString("Startdate"),
						jsonObject.optString("Title"),
						jsonObject.optString("Creationdate"),
						jsonObject.optString("Deactivationreason"),
						jsonObject.optString("Description"),
						jsonObject.optString("Enddate"),
						jsonObject.optString("Exitpage"),
						jsonObject.optString("Name"),
						jsonObject.optString("Observations"),
						jsonObject.optInt("Isactive"),
						jsonObject.optInt("Isanswered"),
						jsonObject.optInt("Isdefaultsatisfactionlevel")
				);

				arrSurvey.add(ob);
			}
		}
	}
	/**
	 * Reads the row the cursor currently points at, so the caller must already have moved the
	 * cursor onto a row. Arguments are passed in the same order as in convertFrom.
	 */
	private Survey createSurvey(Cursor cursor) {
		return new Survey(
				DataBaseHelper.getInt(cursor, "SurveyId"),
				DataBaseHelper.getInt(cursor, "ApplicationId"),
				DataBaseHelper.getInt(cursor, "CategoryId"),
				DataBaseHelper.getInt(cursor, "CompanyId"),
				DataBaseHelper.getInt(cursor, "ConceptId"),
				DataBaseHelper.getInt(cursor, "CreatedBy"),
				DataBaseHelper.getInt(cursor, "ProjectId"),
				DataBaseHelper.getInt(cursor, "ModifiedBy"),
				DataBaseHelper.getInt(cursor, "SatisfactionLevel"),
				DataBaseHelper.getInt(cursor, "Status"),
				DataBaseHelper.getString(cursor, "StartDate"),
				DataBaseHelper.getString(cursor, "Title"),
				DataBaseHelper.getString(cursor, "CreationDate"),
				DataBaseHelper.getString(cursor, "DeactivationReason"),
				DataBaseHelper.getString(cursor, "Description"),
				DataBaseHelper.getString(cursor, "EndDate"),
				DataBaseHelper.getString(cursor, "ExitPage"),
				DataBaseHelper.getString(cursor, "Name"),
				DataBaseHelper.getString(cursor, "Observations"),
				DataBaseHelper.getInt(cursor, "IsActive"),
				DataBaseHelper.getInt(cursor, "IsAnswered"),
				DataBaseHelper.getInt(cursor, "IsDefaultSatisfactionLevel")
			);
	}

	public Survey get(long id) {
		String[] args = new String[] { String.valueOf(id) };
		Cursor cursor = null;
		try {
			// The id is bound as a selection argument. If the client is null, the resulting
			// exception falls into the generic catch and the cursor stays null.
			cursor = this.getProvider().query(URIBuilder.getInstance().createURI("AFW_SURVEY", null), SurveyTable.getColumns(), "SurveyId == ?", args, null);
		}
		catch (RemoteException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Error al obtener el registro de la tabla Survey con el id: " + id);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Survey ob = null;
		if (cursor != null) {
			// If more than one row matched, the last row read is the one kept.
			while (cursor.moveToNext()) {
				ob = this.createSurvey(cursor);
			}
			cursor.close();
		}
		/** 
		 *  Se agrega el objeto hijo, las preguntas de la encuesta
		 */
		ArrayList<Surveyquestion> listSurveyQuestion = new ArrayList<>();
		
		// load Questions associated to this survey
		if(ob != null){
			listSurveyQuestion = 
					Surveyquestions.getInstance().getListBySurveyId(ob.getSurveyid());
			Log.d("listSurveyQuestion", String.valueOf(listSurveyQuestion.size()));
			ob.setListSurveyQuestion(new ArrayList<Surveyquestion>());
			ob.setListSurveyQuestion(listSurveyQuestion);
		}
		
		// Null when no row matched or the query failed.
		return ob;
	}

	public List<Survey> findSurveyForServiceId(long serviceId){

		List<Survey> result = new ArrayList<>();

		// This lookup bypasses the provider and opens its own readable database, which is closed
		// before returning.
		DataBaseHelper dbHelper = new DataBaseHelper();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// serviceId is a long, so only digits reach the SQL text; for 42 the clause reads WHERE
		// ServiceId = 42. DISTINCT keeps a survey linked to the service more than once from
		// appearing twice.
		String query =  " SELECT DISTINCT S.* FROM AFW_SURVEY S INNER JOIN SURVEY_SERVICE SS " +
						"ON (SS.SurveyId = S.SurveyId) " +
						"WHERE ServiceId = " + serviceId;
		
		Cursor cursor = db.rawQuery(query, null);
		
		while (cursor != null && cursor.moveToNext()) {
			result.add(this.createSurvey(cursor));
		}
		
		// Only the first survey in the result gets its questions and choices; any further surveys
		// are returned without them.
		if(result.isEmpty()==false){
			// load Questions associated to this survey
			ArrayList<Surveyquestion> listSurveyQuestion = Surveyquestions.getInstance().getListBySurveyId(result.get(0).getSurveyid());
			Log.d("listSurveyQuestion", String.valueOf(listSurveyQuestion.size()));
			Surveyqres surveyqres = Surveyqres.getInstance();
			
			for (Surveyquestion surveyquestion : listSurveyQuestion) {
			    // Issues one choice query per question, so a survey with 10 questions costs 10
			    // extra queries.
			    ArrayList<Surveyqrespchoice>listSurveyQuestionChoice = surveyqres.getListChoiceByQuestionId(surveyquestion.getQuestionid());
				Log.d("listSurveyQuestionChoice ", String.valueOf(listSurveyQuestionChoice.size()));
			    surveyquestion.setListSurveyResponceChoice(listSurveyQuestionChoice);
			}
			
			result.get(0).setListSurveyQuestion(listSurveyQuestion);
		}
		
		if(cursor != null) {
			cursor.close();
		}
		// The cursor is closed before the database it reads from.
		db.close();
		
		return result;
		

	}

	public Survey findLastSurveyIdForServiceId(long serviceId){

		List<Survey> result = new ArrayList<>();
		Survey ret;

		DataBaseHelper dbHelper = new DataBaseHelper();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Sorting by SurveyId descending puts the highest id first; if surveys 3 and 7 are linked
		// to the service, 7 is returned. No questions are loaded on this path.
		String query =  " SELECT DISTINCT S.* FROM AFW_SURVEY S INNER JOIN SURVEY_SERVICE SS " +
						"ON (SS.SurveyId = S.SurveyId) " +
						"WHERE ServiceId = " + serviceId + " ORDER BY SurveyId DESC";

		Cursor cursor = db.rawQuery(query, null);

		while (cursor != null && cursor.moveToNext()) {
			result.add(this.createSurvey(cursor));
		}

		if(result.isEmpty()==false){
			ret = result.get(0);
		} else {
			ret = null;
		}

		if(cursor != null) {
			cursor.close();
		}
		db.close();

		return ret;


	}

	public Survey findSurveyForWorkOrderId(long workOrderId){

		List<Survey> result = new ArrayList<>();

		DataBaseHelper dbHelper = new DataBaseHelper();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Links surveys to work orders through AFLS_ORDER_SURVEY instead of SURVEY_SERVICE; the
		// rest follows findSurveyForServiceId.
		String query =  " SELECT DISTINCT S.* FROM AFW_SURVEY S INNER JOIN AFLS_ORDER_SURVEY OS " +
						"ON (OS.ORD_SUR_SURVEY_ID = S.SurveyId) " +
						"WHERE OS.ORD_SUR_ORDER_ID = " + workOrderId;
		
		Cursor cursor = db.rawQuery(query, null);

		while (cursor != null && cursor.moveToNext()) {
			result.add(this.createSurvey(cursor));
		}
		
		if(result.isEmpty()==false){
			// load Questions associated to this survey
			ArrayList<Surveyquestion> listSurveyQuestion = Surveyquestions.getInstance().getListBySurveyId(result.get(0).getSurveyid());
			Surveyqres surveyqres = Surveyqres.getInstance();
			
			for (Surveyquestion surveyquestion : listSurveyQuestion) {
			    ArrayList<Surveyqrespchoice>listSurveyQuestionChoice = surveyqres.getListChoiceByQuestionId(surveyquestion.getQuestionid());
			    surveyquestion.setListSurveyResponceChoice(listSurveyQuestionChoice);
			}
			
			result.get(0).setListSurveyQuestion(listSurveyQuestion);
		}
		
		if(cursor != null) {
			cursor.close();
		}
		db.close();
		
		// Null when the order has no linked survey; otherwise the first row, already carrying its
		// questions and choices.
		return ( result.isEmpty() ) ? null : result.get(0);
	}

	/**
	 * The client is acquired once and kept for later calls. If no provider answers to this authority the client
	 * is null, and the resulting NullPointerException lands in the callers' generic catch.
	 */
	private ContentProviderClient getProvider(){
		if (provider == null) {
			provider = FieldServiceApplication.getContext
					().getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		}
		return provider;
	}

	public List<Survey> list() {
		List<Survey> list = new LinkedList<Survey>();
		Cursor cursor = null;
		try{
			// With no selection, every AFW_SURVEY row is returned in the provider's default order.
			cursor= this.getProvider().query(URIBuilder.getInstance().createURI("AFW_SURVEY", null), SurveyTable.getColumns(), null, null, null);
		}
		catch (RemoteException e) {
			Log.d(LOG_TAG, "Error al obtener los registros de la tabla Survey");
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		while (cursor != null && cursor.moveToNext()) {
			list.add(this.createSurvey(cursor));
		}
		if(cursor != null)
		{
			cursor.close();
		}

		return list;
	}

	public void add(Survey ob) {
		// The column names match those read by createSurvey, so a stored survey reads back with
		// the same field values.
		ContentValues values = new ContentValues();
		values.put("SurveyId", ob.getSurveyid());
		values.put("ApplicationId", ob.getApplicationid());
		values.put("CategoryId", ob.getCategoryid());
		values.put("CompanyId", ob.getCompanyid());
		values.put("ConceptId", ob.getConceptid());
		values.put("CreatedBy", ob.getCreatedby());
		values.put("ProjectId", ob.getProjectid());
		values.put("ModifiedBy", ob.getModifiedby());
		values.put("SatisfactionLevel", ob.getSatisfactionlevel());
		values.put("Status", ob.getStatus());
		values.put("StartDate", ob.getStartdate());
		values.put("Title", ob.getTitle());
		values.put("CreationDate", ob.getCreationdate());
		values.put("DeactivationReason", ob.getDeactivationreason());
		values.put("Description", ob.getDescription());
		values.put("EndDate", ob.getEnddate());
		values.put("ExitPage", ob.getExitpage());
		values.put("Name", ob.getName());
		values.put("Observations", ob.getObservations());
		values.put("IsActive", ob.getIsactive());
		values.put("IsAnswered", ob.getIsanswered());
		values.put("IsDefaultSatisfactionLevel", ob.getIsdefaultsatisfactionlevel());
		// Insert failures are only logged, and the caller gets no result to check.
		try
		{
			this.getProvider().insert(URIBuilder.getInstance().createURI("AFW_SURVEY", null), values);
		}
		catch (RemoteException e) {
			Log.d(LOG_TAG, "error al insertar un SurveyTable "+e);
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.d(LOG_TAG, "error al insertar un SurveyTable "+e);
			e.printStackTrace();
		}
	}

	public boolean findExist(long id) {
		String[] args = new String[] { String.valueOf(id) };
		Cursor cursor = null;

		try {
			cursor = this.getProvider().query(URIBuilder.getInstance().createURI("AFW_SURVEY", null), SurveyTable.getColumns(), "SurveyId == ?", args, null);
		}
		catch (RemoteException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Error al obtener el registro de la tabla Survey con el id: " + id);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Only the row count is used; the rows themselves are never read.
		int count = cursor != null ? cursor.getCount() : 0;
		boolean exist = false;
		if (count > 0) {
			exist = true;
		}
		if (cursor != null) {
			cursor.close();
		}

		return exist;
	}

	/**
	 *  Borra una encuesta con un id determinado
	 */
	public void delete(long id) {
		String[] args = new String[] { String.valueOf(id) };

		try {
			// Removes only AFW_SURVEY rows; SURVEY_SERVICE links are deleted separately through
			// Surveyservices.delete.
			this.getProvider().delete(URIBuilder.getInstance().createURI("AFW_SURVEY", null), "SurveyId == ?", args);
		}
		catch (RemoteException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Error al obtener el registro de la tabla Survey con el id: " + id);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
