/*
 * Reads and writes survey questions through the WorkOrderProvider content provider under the
 * AFW_SURVEY_QUESTION table URI, and parses questions from a JSON result into an in-memory list.
 * Callers share one instance obtained from getInstance. Unlike Surveyqres, every provider call
 * here goes through a getProvider that caches a single ContentProviderClient in a field and reuses
 * it across calls. Errors are logged and swallowed, so lookups yield null or an empty list, and
 * writes report nothing back to the caller. createSurveyquestion and add share one column mapping,
 * and the two must be kept aligned.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.SurveyquestionTable;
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

public class Surveyquestions implements IJSONDeserializer {
	private static final String LOG_TAG = "Surveyquestions";
	/**
	 * Created lazily on the first getInstance call and reused by every later caller.
	 */
	private static Surveyquestions _instance = null;
	/**
	 * Replaced with a new list on each convertFrom call, so questions parsed earlier are dropped
	 * rather than merged.
	 */
	private List<Surveyquestion> arrSurveyquestion;
	/**
	 * Set by getProvider on the first successful acquisition and shared by every query, insert and
	 * delete of this singleton; no method in this class releases it.
	 */
	private ContentProviderClient provider;

	private Surveyquestions() {

	}
	public static Surveyquestions getInstance() {
		if (_instance == null) _instance = new Surveyquestions();
		return _instance;
	}
	@Override
	public void convertFrom(JSONObject jsonObject) {
		JSONArray jsonArray = new JSONArray();
		if (jsonObject.has("SurveyquestionResult")) {
			JSONArray result = jsonObject.optJSONArray("SurveyquestionResult");
			// optJSONArray returns null when the value is not an array, so in that case the empty
			// default is kept and the loop runs zero times.
			if (result != null) jsonArray = result;
		}
		this.arrSurveyquestion = new LinkedList<Surveyquestion>();
		JSONObject currentObject = null;
		Surveyquestion currentSurveyquestion;
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			// Reset on each pass so that an element that fails to parse is skipped, instead of the
			// previous element being added a second time.
			currentObject = null;
			try {
				currentObject = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					Log.d(LOG_TAG, "Error al obtener el objeto Surveyquestion (formato JSON)");
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (currentObject != null) {
					// Flags such as Ismandatory and Isdeleted arrive as ints. A missing key
					// becomes 0 through optInt, or the optString default for the four text fields:
					// Creationdate, Justificationlabel, Helptext and Title.
					currentSurveyquestion = new Surveyquestion(
							currentObject.optInt("Questionid"),
							currentObject.optInt("Surveyid"),
							currentObject.optInt("Modifiedby"),
							currentObject.optInt("Choicemandatory"),
							currentObject.optInt("Maxvalue"),
							currentObject.optInt("Questiontypecode"),
							currentObject.optInt("Questionorder"),
							currentObject.optInt("Createdby"),
							currentObject.optString("Creationdate"),
							currentObject.optString("Justificationlabel"),
							currentObject.optString("Helptext"),
							currentObject.optString("Title"),
							currentObject.optInt("Ismandatory"),
							currentObject.optInt("Isjustificationrequired"),
							currentObject.optInt("Isdeleted"),
							currentObject.optInt("Isincludedtoreport"),
							currentObject.optInt("Isjustificationmandatory"));
					this.arrSurveyquestion.add(currentSurveyquestion);
				}
			}
		}
		/**
		 * Builds a question from the current cursor row. The column names must match those that
		 * add writes, so that a stored question reads back field for field.
		 */
		private Surveyquestion createSurveyquestion(Cursor cursor) {
			return new Surveyquestion(
					DataBaseHelper.getInt(cursor, "QuestionId"),
					DataBaseHelper.getInt(cursor, "SurveyId"),
					DataBaseHelper.getInt(cursor, "ModifiedBy"),
					DataBaseHelper.getInt(cursor, "ChoiceMandatory"),
					DataBaseHelper.getInt(cursor, "MaxValue"),
					DataBaseHelper.getInt(cursor, "QuestionTypeCode"),
					DataBaseHelper.getInt(cursor, "QuestionOrder"),
					DataBaseHelper.getInt(cursor, "CreatedBy"),
					DataBaseHelper.getString(cursor, "CreationDate"),
					DataBaseHelper.getString(cursor, "JustificationLabel"),
					DataBaseHelper.getString(cursor, "HelpText"),
					DataBaseHelper.getString(cursor, "Title"),
					DataBaseHelper.getInt(cursor, "IsMandatory"),
					DataBaseHelper.getInt(cursor, "IsJustificationRequired"),
					DataBaseHelper.getInt(cursor, "IsDeleted"),
					DataBaseHelper.getInt(cursor, "IsIncludedToReport"),
					DataBaseHelper.getInt(cursor, "IsJustificationMandatory"));
		}
		/**
		 * Looks up one question by QuestionId and returns null when no row matches or the query
		 * fails.
		 */
		public Surveyquestion get(long idRecord) {
			String where = "QuestionId == ?";
			String[] whereValues = {String.valueOf(idRecord)};
			Cursor cursor = null;
			Surveyquestion currentSurveyquestion = null;
			try {
				// If getProvider yields null, this call throws; the catch-all absorbs it, and the
				// method returns null.
				cursor = getProvider().query(
						URIBuilder.getInstance().createURI("AFW_SURVEY_QUESTION", null),
						SurveyquestionTable.getColumns(), where, whereValues, null);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyquestion con el id: " + idRecord);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor != null) {
				// Each row overwrites the previous one, so if several rows share a QuestionId, the
				// last row the cursor yields is returned.
				while (cursor.moveToNext()) {
					currentSurveyquestion = createSurveyquestion(cursor);
				}
				cursor.close();
			}
			return currentSurveyquestion;
		}
		/**
		 * Looks up the provider by its authority string once and keeps the client for later calls.
		 */
		private ContentProviderClient getProvider() {
			// A failed acquisition leaves the field null, so the next call tries again. For
			// example, if the provider is unavailable on the first call, a later call can still
			// obtain and cache a client.
			if (provider == null) {
				provider = FieldServiceApplication.getContext().getContentResolver()
						.acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
			}
			return provider;
		}
		/**
		 * Returns every stored question in the provider's default order; the list is empty when
		 * the table is empty or the query fails.
		 */
		public List<Surveyquestion> list() {
			List<Surveyquestion> surveyquestions = new LinkedList<Surveyquestion>();
			Cursor cursor = null;
			try {
				cursor = getProvider().query(
						URIBuilder.getInstance().createURI("AFW_SURVEY_QUESTION", null),
						SurveyquestionTable.getColumns(), null, null, null);
			} catch (RemoteException e) {
				Log.d(LOG_TAG, "Error al obtener los registros de la tabla Surveyquestion");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			while (cursor != null && cursor.moveToNext()) {
				Surveyquestion curSurveyquestion = createSurveyquestion(cursor);
				surveyquestions.add(curSurveyquestion);
			}
			if (cursor != null) {
				cursor.close();
			}
			return surveyquestions;
		}

		/**
		 * Writes every field of the question as one row. The URI returned by the insert is
		 * discarded, so callers cannot tell whether the insert succeeded.
		 */
		public void add(Surveyquestion insertModel) {
			ContentValues content = new ContentValues();
			content.put("QuestionId", insertModel.getQuestionid());
			content.put("SurveyId", insertModel.getSurveyid());
			content.put("ModifiedBy", insertModel.getModifiedby());
			content.put("ChoiceMandatory", insertModel.getChoicemandatory());
			content.put("MaxValue", insertModel.getMaxvalue());
			content.put("QuestionTypeCode", insertModel.getQuestiontypecode());
			content.put("QuestionOrder", insertModel.getQuestionorder());
			content.put("CreatedBy", insertModel.getCreatedby());
			content.put("CreationDate", insertModel.getCreationdate());
			content.put("JustificationLabel", insertModel.getJustificationlabel());
			content.put("HelpText", insertModel.getHelptext());
			content.put("Title", insertModel.getTitle());
			content.put("IsMandatory", insertModel.getIsmandatory());
			content.put("IsJustificationRequired", insertModel.getIsjustificationrequired());
			content.put("IsDeleted", insertModel.getIsdeleted());
			content.put("IsIncludedToReport", insertModel.getIsincludedtoreport());
			content.put("IsJustificationMandatory", insertModel.getIsjustificationmandatory());
			try {
				getProvider().insert(URIBuilder.getInstance().createURI("AFW_SURVEY_QUESTION", null), content);
			} catch (RemoteException e) {
				Log.d(LOG_TAG, "error al insertar un SurveyquestionTable " + e);
				e.printStackTrace();
			} catch (Exception e) {
				Log.d(LOG_TAG, "error al insertar un SurveyquestionTable " + e);
				e.printStackTrace();
			}
		}

		/**
		 * Returns one survey's questions sorted by QuestionOrder ascending; for example, stored
		 * orders 3, 1, 2 come back as 1, 2, 3. The list is empty when nothing matches or the query
		 * fails.
		 */
		public ArrayList<Surveyquestion> getListBySurveyId(long idSurvey) {
			String where = "SurveyId == ?";
			String[] whereValues = {String.valueOf(idSurvey)};
			Cursor cursor = null;
			ArrayList<Surveyquestion> surveyquestions = new ArrayList<>();
			try {
				cursor = getProvider().query(
						URIBuilder.getInstance().createURI("AFW_SURVEY_QUESTION", null),
						SurveyquestionTable.getColumns(), where, whereValues, "QuestionOrder ASC");
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyquestion con el surveyId: " + idSurvey);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyquestion con el surveyId: " + idSurvey);
			}
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Surveyquestion currentSurveyquestion = createSurveyquestion(cursor);
					surveyquestions.add(currentSurveyquestion);
				}
				cursor.close();
			}
			return surveyquestions;
		}

		/**
		 * Removes every question of the given survey in a single provider call; the count of
		 * deleted rows is discarded, and failures are only logged.
		 */
		public void deleteList(long idSurvey) {
			String where = "SurveyId == ?";
			String[] whereValues = {String.valueOf(idSurvey)};
			try {
				getProvider().delete(
						URIBuilder.getInstance().createURI("AFW_SURVEY_QUESTION", null), where, whereValues);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyquestion con el idSurvey: " + idSurvey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
