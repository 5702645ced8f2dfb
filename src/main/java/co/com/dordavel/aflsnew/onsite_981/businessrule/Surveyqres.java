/*
 * Reads and writes survey response choices through the WorkOrderProvider content provider under
 * the AFW_SURVEY_QRESP_CHOICE table URI, and can also parse choices from a JSON result into an
 * in-memory list. Callers share one instance obtained from getInstance. Each provider method
 * acquires its own ContentProviderClient through getProvider, runs a single query, insert or
 * delete, and then releases that client. Failures are logged and swallowed, so callers see null,
 * an empty list or 0 rather than an exception. Rows become entities only through
 * createSurveyqrespchoice, whose column mapping mirrors the columns that add writes.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.SurveyqrespchoiceTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyqrespchoice;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Surveyqres implements IJSONDeserializer {
    private static final String LOG_TAG = "Surveyqres";
    /**
     * Created lazily on the first getInstance call and reused by every later caller.
     */
    private static Surveyqres _instance = null;
    /**
     * Replaced with a new list on each convertFrom call, so choices parsed earlier are dropped
     * rather than merged.
     */
    private List<Surveyqrespchoice> arrSurveyqrespchoice;

    private Surveyqres() {
    }

    public static Surveyqres getInstance() {
        if (_instance == null) _instance = new Surveyqres();
        return _instance;
    }

    @Override
    public void convertFrom(JSONObject jsonObject) {
        // Starts empty so that, when the key is absent, the loop runs zero times and the resulting
        // list is empty.
        JSONArray jsonArray = new JSONArray();
        if (jsonObject.has("SurveyqrespchoiceResult")) {
            jsonArray = jsonObject.optJSONArray("SurveyqrespchoiceResult");
        }
        this.arrSurveyqrespchoice = new LinkedList<Surveyqrespchoice>();
        JSONObject currentObject = null;
        Surveyqrespchoice currentSurveyqrespchoice;
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // Reset on each pass so that an element that fails to parse is skipped, instead of the
            // previous element being added a second time.
            currentObject = null;
            try {
                currentObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                Log.d(LOG_TAG, "Error al obtener el objeto Surveyqrespchoice (formato JSON)");
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentObject != null) {
                // A missing key falls back to the optInt or optString default; for example, an
                // element carrying only Questionid 7 yields a choice whose Responseid,
                // ResponseOrder and Ischoicemandatory are 0.
                currentSurveyqrespchoice = new Surveyqrespchoice(
                        currentObject.optInt("Responseid"),
                        currentObject.optInt("Questionid"),
                        currentObject.optInt("ResponseOrder"),
                        currentObject.optInt("Ischoicemandatory"),
                        currentObject.optString("Text"));
                this.arrSurveyqrespchoice.add(currentSurveyqrespchoice);
            }
        }
    }

    /**
     * The columns read here must match the columns that add writes, or a stored choice would not
     * read back field for field.
     */
    private Surveyqrespchoice createSurveyqrespchoice(Cursor cursor) {
        // The response order is stored in the QuestionOrder column
        return new Surveyqrespchoice(
                DataBaseHelper.getInt(cursor, "ResponseId"),
                DataBaseHelper.getInt(cursor, "QuestionId"),
                DataBaseHelper.getInt(cursor, "QuestionOrder"),
                DataBaseHelper.getInt(cursor, "IsChoiceMandatory"),
                DataBaseHelper.getString(cursor, "Text"));
    }

    /**
     * Looks up one choice by ResponseId and returns null when no row matches or the query fails.
     */
    public Surveyqrespchoice get(long idRecord) {
        String where = "ResponseId == ?";
        String[] whereValues = {String.valueOf(idRecord)};
        Cursor cursor = null;
        Surveyqrespchoice currentSurveyqrespchoice = null;
        // acquireContentProviderClient returns null when no provider is registered for the
        // authority; the query then throws, the catch-all absorbs it, and the method returns null.
        ContentProviderClient provider = getProvider();
        try {
            cursor = provider.query(
                    URIBuilder.getInstance().createURI("AFW_SURVEY_QRESP_CHOICE", null),
                    SurveyqrespchoiceTable.getColumns(), where, whereValues, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyqrespchoice con el id: " + idRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            // Each row overwrites the previous one, so if several rows share a ResponseId, the
            // last row the cursor yields is the one returned.
            while (cursor.moveToNext()) {
                currentSurveyqrespchoice = createSurveyqrespchoice(cursor);
            }
            cursor.close();
        }
        // Runs after both a successful and a failed query, because each call acquires a fresh
        // client that belongs to this call alone.
        if (provider != null) provider.release();
        return currentSurveyqrespchoice;
    }

    private ContentProviderClient getProvider() {
        return FieldServiceApplication.getContext().getContentResolver()
                .acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
    }

    /**
     * Returns every stored choice in the provider's default order; the list is empty when the
     * table is empty or the query fails.
     */
    public List<Surveyqrespchoice> list() {
        List<Surveyqrespchoice> surveyqrespchoices = new LinkedList<Surveyqrespchoice>();
        Cursor cursor = null;
        ContentProviderClient provider = getProvider();
        try {
            cursor = provider.query(
                    URIBuilder.getInstance().createURI("AFW_SURVEY_QRESP_CHOICE", null),
                    SurveyqrespchoiceTable.getColumns(), null, null, null);
        } catch (RemoteException e) {
            Log.d(LOG_TAG, "Error al obtener los registros de la tabla Surveyqrespchoice");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (cursor != null && cursor.moveToNext()) {
            Surveyqrespchoice curSurveyqrespchoice = createSurveyqrespchoice(cursor);
            surveyqrespchoices.add(curSurveyqrespchoice);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (provider != null) provider.release();
        return surveyqrespchoices;
    }

    public long add(Surveyqrespchoice insertModel) {
        ContentValues content = new ContentValues();
        Uri insert = null;
        content.put("ResponseId", insertModel.getResponseid());
        content.put("IsChoiceMandatory", insertModel.getIschoicemandatory());
        content.put("QuestionId", insertModel.getQuestionid());
        // The response order is stored in QuestionOrder, the same column createSurveyqrespchoice
        // reads it back from.
        content.put("QuestionOrder", insertModel.getResponseOrder());
        content.put("Text", insertModel.getText());
        ContentProviderClient provider = getProvider();
        try {
            insert = provider.insert(URIBuilder.getInstance().createURI("AFW_SURVEY_QRESP_CHOICE", null), content);
        } catch (RemoteException e) {
            Log.d(LOG_TAG, "error al insertar un SurveyqrespchoiceTable " + e);
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(LOG_TAG, "error al insertar un SurveyqrespchoiceTable " + e);
            e.printStackTrace();
        }
        if (provider != null) provider.release();
        // The new row id comes from the last segment of the returned URI; for example, a URI
        // ending in /42 gives 42. This parse sits outside the try, so the segment must be numeric.
        // A failed insert leaves insert null, and the method returns 0.
        return insert != null ? Long.valueOf(insert.getLastPathSegment()) : 0;
    }

    /**
     * Returns every choice for one question in the provider's default order, since no sort order
     * is passed; the list is empty when nothing matches or the query fails.
     */
    public ArrayList<Surveyqrespchoice> getListChoiceByQuestionId(long idQuestion) {
        String where = "QuestionId == ?";
        String[] whereValues = {String.valueOf(idQuestion)};
        Cursor cursor = null;
        ArrayList<Surveyqrespchoice> surveyqrespchoices = new ArrayList<>();
        ContentProviderClient provider = getProvider();
        try {
            cursor = provider.query(
                    URIBuilder.getInstance().createURI("AFW_SURVEY_QRESP_CHOICE", null),
                    SurveyqrespchoiceTable.getColumns(), where, whereValues, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyqrespchoice con el questionId: " + idQuestion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Surveyqrespchoice currentSurveyqrespchoice = createSurveyqrespchoice(cursor);
                surveyqrespchoices.add(currentSurveyqrespchoice);
            }
            cursor.close();
        }
        if (provider != null) provider.release();
        return surveyqrespchoices;
    }

    /**
     * Deletes all choices that belong to the given question, not a single choice identified by its
     * ResponseId. Returns the provider's count of removed rows, or 0 if the call failed.
     */
    public int delete(long questionId) {
        String where = "QuestionId == ?";
        String[] whereValues = {String.valueOf(questionId)};
        int rowsAffected = 0;
        ContentProviderClient provider = getProvider();
        try {
            rowsAffected = provider.delete(
                    URIBuilder.getInstance().createURI("AFW_SURVEY_QRESP_CHOICE", null), where, whereValues);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Error al Eliminar el registro de la tabla SurveyqrespchoiceTable con el questionId: " + questionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (provider != null) provider.release();
        return rowsAffected;
    }
}
