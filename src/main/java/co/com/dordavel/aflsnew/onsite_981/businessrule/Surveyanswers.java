/*
 * Moves survey answers between three forms: a JSON result, the AFW_SURVEY_ANSWERS table behind the
 * content provider, and Surveyanswer objects. convertFrom parses the "SurveyanswersResult" array
 * into an in-memory list and replaces any earlier list. The other methods each acquire a provider
 * client, query or insert, and release the client before returning. Rows are built by
 * createSurveyanswers from the table's column names, which differ in case from the JSON keys.
 * Errors are logged and swallowed, so callers get null, an empty list, 0 or false instead of an
 * exception.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.SurveyanswersTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyanswer;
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

public class Surveyanswers implements IJSONDeserializer {
    private static final String LOG_TAG = "Surveyanswers";

    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static Surveyanswers _instance;
    /**
     * Holds the answers parsed by the most recent convertFrom call. Each call replaces the list
     * with a new one.
     */
    private List<Surveyanswer> arrSurveyanswers;

    private Surveyanswers(){
    }

    public static Surveyanswers getInstance(){
        if (_instance==null)
            _instance = new Surveyanswers();
        return _instance;
    }

    @Override
    public void convertFrom(JSONObject json){
        // When the key is absent, dataArray stays an empty array, so the loop runs zero times and
        // the list ends up empty.
        JSONArray dataArray = new JSONArray();
        if (json.has("SurveyanswersResult"))
            dataArray = json.optJSONArray("SurveyanswersResult");

        JSONObject data = null;
        arrSurveyanswers = new LinkedList<Surveyanswer>();
        for (int i = 0, size = dataArray.length(); i<size; ++i){
            data = null;
            // An entry that is not a JSON object is logged and skipped, and the remaining entries
            // are still parsed.
            try{
                data = dataArray.getJSONObject(i);
            } catch (JSONException e){
                Log.d(LOG_TAG, "Error al obtener el objeto Surveyanswer (formato JSON)");
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            if (data != null){
                // The opt getters fall back to 0 for missing numbers and to empty text for missing
                // strings, so a partial entry still produces an answer.
                Surveyanswer objSurveyanswer = new Surveyanswer(
                        data.optInt("Id"),
                        data.optString("token"),
                        data.optInt("Questionid"),
                        data.optInt("Responsechoiceid"),
                        data.optString("Responsevalue")
                );

                arrSurveyanswers.add(objSurveyanswer);
            }
        }
    }

    /**
     * Maps one cursor row to an answer using the table's column names, such as QuestionId, rather
     * than the JSON keys.
     */
    private Surveyanswer createSurveyanswers(Cursor cursor)
    {
        return new Surveyanswer(
                DataBaseHelper.getInt(cursor, "Id"),
                DataBaseHelper.getString(cursor, "Token"),
                DataBaseHelper.getInt(cursor, "QuestionId"),
                DataBaseHelper.getInt(cursor, "ResponseChoiceId"),
                DataBaseHelper.getString(cursor, "ResponseValue")
        );
    }

    /**
     * Looks up an answer by Id. Returns the last matching row read, or null when nothing matches
     * or the query fails.
     */
    public Surveyanswer get(long id){
        Cursor cursor = null;
        String condition = "Id" + " == ?";
        String [] parameters = new String[]{String.valueOf(id)};

        Uri uriToProvider = URIBuilder.getInstance().createURI("AFW_SURVEY_ANSWERS", null);

        // A null client makes the query throw, and the generic catch absorbs that, leaving cursor
        // null.
        ContentProviderClient provider = this.getProvider();
        try{
            cursor = provider.query(uriToProvider, SurveyanswersTable.getColumns(), condition, parameters, null);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyanswer con el id: " + id);
        } catch (Exception ex){
            ex.printStackTrace();
        }

        Surveyanswer objSurveyanswer = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                objSurveyanswer = createSurveyanswers(cursor);
            }
            cursor.close();
        }
        if (provider != null) provider.release();
        return objSurveyanswer;
    }

    /**
     * Resolves the client by the provider's authority string, and callers release it after use.
     */
    private ContentProviderClient getProvider(){
        ContentProviderClient provider = FieldServiceApplication.getContext().getContentResolver()
                .acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
        return provider;
    }

    /**
     * Runs the query with no selection, so every answer row is returned. The list is empty when
     * the query fails.
     */
    public List<Surveyanswer> list(){
        List<Surveyanswer> arrSurveyanswer = new LinkedList<Surveyanswer>();
        Cursor cursor = null;
        Uri uriToProvider = URIBuilder.getInstance().createURI("AFW_SURVEY_ANSWERS", null);
        ContentProviderClient provider = this.getProvider();
        try {
            cursor = provider.query(uriToProvider, SurveyanswersTable.getColumns(), null, null, null);
        }catch (RemoteException ex)
        {
            Log.d(LOG_TAG, "Error al obtener los registros de la tabla Surveyanswer");
            ex.printStackTrace();
        } catch (Exception ex){
            ex.printStackTrace();
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                arrSurveyanswer.add(createSurveyanswers(cursor));
            }
            cursor.close();
        }
        if (provider != null) provider.release();
        return arrSurveyanswer;
    }

    /**
     * Puts the object's Id into the values, unlike the list overload. Returns the id taken from
     * the last segment of the returned URI, or 0 on failure.
     */
    public long add(Surveyanswer objSurveyanswer) {
        final ContentValues newSurveyanswer = new ContentValues();
        newSurveyanswer.put("Id", objSurveyanswer.getId());
        newSurveyanswer.put("Token", objSurveyanswer.getToken());
        newSurveyanswer.put("QuestionId", objSurveyanswer.getQuestionid());
        newSurveyanswer.put("ResponseChoiceId", objSurveyanswer.getResponsechoiceid());
        newSurveyanswer.put("ResponseValue", objSurveyanswer.getResponsevalue());

        Uri result = null;

        ContentProviderClient provider = this.getProvider();
        try {
            result = provider.insert(URIBuilder.getInstance().createURI("AFW_SURVEY_ANSWERS", null), newSurveyanswer);
        } catch (RemoteException ex) {
            Log.d(LOG_TAG, "error al insertar un SurveyanswersTable " + ex);
            ex.printStackTrace();
        }
        catch (Exception ex){
            Log.d(LOG_TAG, "error al insertar un SurveyanswersTable " + ex);
            ex.printStackTrace();
        }
        if (provider != null) provider.release();
        return (result == null) ? 0 : Long.valueOf(result.getLastPathSegment());
    }

    /**
     * Stores the attached answer of each question and skips questions that have none. Id is left
     * out of the values, and the insert results are discarded.
     */
    public void add(ArrayList<Surveyquestion> arrSurveyquestion){
        for (Surveyquestion objQuestion : arrSurveyquestion){

            if (objQuestion.getSurveyanswer()!=null){
                final ContentValues newSurveyanswer = new ContentValues();

                newSurveyanswer.put("Token", objQuestion.getSurveyanswer().getToken());
                newSurveyanswer.put("QuestionId", objQuestion.getSurveyanswer().getQuestionid());
                newSurveyanswer.put("ResponseChoiceId", objQuestion.getSurveyanswer().getResponsechoiceid());
                newSurveyanswer.put("ResponseValue", objQuestion.getSurveyanswer().getResponsevalue());

                // A fresh client is acquired and released for each answer, so one failed insert
                // does not stop the rest of the loop.
                ContentProviderClient provider = this.getProvider();
                try {
                    provider.insert(URIBuilder.getInstance().createURI("AFW_SURVEY_ANSWERS", null), newSurveyanswer);
                } catch (RemoteException ex) {
                    Log.d(LOG_TAG, "error al insertar un SurveyanswersTable " + ex);
                    ex.printStackTrace();
                }
                catch (Exception ex){
                    Log.d(LOG_TAG, "error al insertar un SurveyanswersTable " + ex);
                    ex.printStackTrace();
                }
                if (provider != null) provider.release();
            }
        }
    }

    /**
     * Retorna las respuestas asociadas a un token
     * @param token token de la respuesta
     * @return Retorna una lista de objetos de tipo {@link Surveyanswer} con todos sus atributos.
     */
    public ArrayList<Surveyanswer> getByTokenId(long token){
        Cursor cursor = null;
        String condition = "Token" + " == ?";
        String [] parameters = new String[]{String.valueOf(token)};
        Uri uriToProvider = URIBuilder.getInstance().createURI("AFW_SURVEY_ANSWERS", null);
        ArrayList<Surveyanswer> arrSurveyanswer = new ArrayList<Surveyanswer>();
        ContentProviderClient provider = this.getProvider();
        try{
            cursor = provider.query(uriToProvider, SurveyanswersTable.getColumns(), condition, parameters, null);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyanswer con el token: " + token);
        } catch (Exception ex){
            ex.printStackTrace();
            Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyanswer con el token: " + token);
        }

        if ( cursor != null) {
            while (cursor.moveToNext()) {
                arrSurveyanswer.add(createSurveyanswers(cursor));
            }
            cursor.close();
        }
        if (provider != null) provider.release();
        return arrSurveyanswer;
    }

    /***
     * Retorna si existe la respuesta de la encuesta con el id especificado
     * @param id Id de la respuesta de la encuesta a la que se desea validar su existencia
     * @return Retorna TRUE en caso de que la respuesta de la encuesta exista
     */
    public boolean validateExist(long id){
        Cursor cursor = null;
        String condition = "Id" + " == ?";
        String [] parameters = new String[]{String.valueOf(id)};

        Uri uriToProvider = URIBuilder.getInstance().createURI("AFW_SURVEY_ANSWERS", null);

        ContentProviderClient provider = this.getProvider();
        try{
            cursor = provider.query(uriToProvider, SurveyanswersTable.getColumns(), condition, parameters, null);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, "Error al obtener el registro de la tabla Surveyanswer con el id: " + id);
        } catch (Exception ex){
            Log.d(LOG_TAG,String.valueOf(ex) );
        }

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (provider != null) provider.release();

        return count > 0;
    }
}
