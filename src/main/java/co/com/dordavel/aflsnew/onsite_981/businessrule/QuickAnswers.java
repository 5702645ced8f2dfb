/*
 * Keeps quick answers in the AFLS_QUICK_ANSWER table through a content provider client that is
 * acquired once and cached on the shared instance. add works as an upsert: it looks the record up
 * by quick_id with get, inserts it through makeAdd when it is absent, and calls update only when
 * some stored field differs from the incoming one. all returns the enabled answers for a service
 * together with those whose service id is 0, most used first by quick_count, and delete removes a
 * record by quick_id. Most methods print and swallow provider errors and report -1, 0 or an empty
 * list; get instead lets errors propagate to its caller.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.QuickAnswersTable;
import co.com.dordavel.aflsnew.onsite_981.entity.QuickAnswer;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.LinkedList;
import java.util.List;

public class QuickAnswers {

    private static QuickAnswers _instance;

    private QuickAnswers() {
    }


    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static QuickAnswers getInstance() {
        if (null == _instance) {
            _instance = new QuickAnswers();
        }
        return _instance;
    }

    // Devuelve la interfaz de acceso a la continuación de contenido del proveedor de la base de datos local de esta aplicación ( móvil )
    private ContentProviderClient _provider;

    /**
     * The client is acquired on the first call and reused afterward; it is not released anywhere
     * in this class.
     */
    private ContentProviderClient getProvider() {
        if (null == _provider) {
            _provider = FieldServiceApplication.getContext().getApplicationContext().getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
        }
        return _provider;
    }

    // Método para agregar un objeto QuickAnswer a la base de datos

    public long add(QuickAnswer objQuickAnswer) {
        // Stays -1 when the record already exists unchanged, so -1 means either nothing needed
        // doing or the insert failed.
        long returnValue = -1;
        QuickAnswer objQuickAnswerData = null;
        try {
            // A failing lookup is printed and treated as not found, which leads to an insert
            // attempt.
            objQuickAnswerData = get(objQuickAnswer.getIdQuickAnswer());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (objQuickAnswerData == null) {
            returnValue = makeAdd(objQuickAnswer);
        } else {
            if (objQuickAnswerData
                    .getIdQuickAnswer() == objQuickAnswer.getIdQuickAnswer()) {
                // Any single differing field triggers a full update of the row; for example,
                // quick_count 3 stored against 4 incoming is enough. Ints are compared with != and
                // the two strings with equals.
                if ((objQuickAnswerData.getAnswerType() != objQuickAnswer
                        .getAnswerType())
                        || (objQuickAnswerData.getCount() != objQuickAnswer
                        .getCount())
                        || (!objQuickAnswerData.getDescription().equals(
                        objQuickAnswer.getDescription()))
                        || (!objQuickAnswerData.getNameQuickAnswer().equals(
                        objQuickAnswer.getNameQuickAnswer()))
                        || (objQuickAnswerData.getService() != objQuickAnswer
                        .getService())|| (objQuickAnswerData.getEnable() != objQuickAnswer
                        .getEnable())) {
                    // The update's return value is ignored, so the caller gets the answer's id
                    // even if the update changed nothing.
                    this.update(objQuickAnswer);
                    returnValue = objQuickAnswer
                            .getIdQuickAnswer();
                }
            }
        }
        return returnValue;
    }


    // Inserta un nuevo registro QuickAnswer en la base de datos
    public long makeAdd(QuickAnswer objQuickAnswer) {
        boolean returnValue = false;
        ContentValues values = new ContentValues();
        // quick_id is written explicitly, so the stored id is the caller's id rather than one
        // chosen by the table.
        values.put("quick_id", objQuickAnswer.getIdQuickAnswer());
        values.put("quick_name", objQuickAnswer.getNameQuickAnswer());
        values.put("quick_service_id", objQuickAnswer.getService());
        values.put("quick_answer_type_id",
                objQuickAnswer.getAnswerType());
        values.put("quick_description",
                objQuickAnswer.getDescription());
        values.put("quick_count", objQuickAnswer.getCount());
        values.put("quick_enable", objQuickAnswer.getEnable());

        Uri result = null;

        try {
            ContentProviderClient provider = getProvider();
            result = provider.insert(URIBuilder.getInstance().createURI(
                    "AFLS_QUICK_ANSWER", null), values);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null URI means the insert failed or threw, and in that case -1 is returned.
        if (result != null) {
            returnValue = true;
        }

        long id = -1;
        if (returnValue) {
            // The new row's id is parsed from the last path segment of the returned URI; a URI
            // ending in /12 gives 12.
            id = Long.valueOf(result.getLastPathSegment());
        }
        return id;

    }

    // Devuelve los datos del cursor a un objeto  QuickAnswer
    private QuickAnswer createQuickAnswers(Cursor cursor) {
        // Copies each column of the current cursor row into a new QuickAnswer; the enable flag is
        // read as an int.
        QuickAnswer objectQuickAnswer = new QuickAnswer();

        objectQuickAnswer.setIdQuickAnswer(DataBaseHelper.getInt(cursor,
                "quick_id"));
        objectQuickAnswer.setNameQuickAnswer(DataBaseHelper.getString(cursor,
                "quick_name"));
        objectQuickAnswer.setService(DataBaseHelper.getInt(cursor,
                "quick_service_id"));
        objectQuickAnswer.setAnswerType(DataBaseHelper.getInt(cursor,
                "quick_answer_type_id"));
        objectQuickAnswer.setDescription(DataBaseHelper.getString(cursor,
                "quick_description"));
        objectQuickAnswer.setCount(DataBaseHelper.getInt(cursor,
                "quick_count"));
        objectQuickAnswer.setEnable(DataBaseHelper.getInt(cursor,
                "quick_enable"));
        return objectQuickAnswer;
    }

    // Obtiene un objeto QuickAnswer con el id
    public QuickAnswer get(int reference_answers_id)
            throws Exception {
        QuickAnswer objectQuickAnswer = null;
        Cursor cursor = null;
        final String where = "quick_id == ?";
        final String[] args = new String[]{String
                .valueOf(reference_answers_id)};
        ContentProviderClient provider = getProvider();
        // Unlike the other methods, this query is not wrapped in a catch, so a RemoteException, or
        // a failure on a null client, reaches the caller through throws Exception.
        cursor = provider.query(URIBuilder.getInstance().createURI(
                "AFLS_QUICK_ANSWER", null),
                QuickAnswersTable.getColumns(), where, args, null);
        // If several rows share the id, the last one wins; with no rows the method returns null.
        while (null != cursor && cursor.moveToNext()) {
            objectQuickAnswer = createQuickAnswers(cursor);
        }
        if (null != cursor) {
            cursor.close();
        }
        return objectQuickAnswer;
    }

    // Permite obtener todos las preguntas Rapidas que se aplican a un servicio
    public List<QuickAnswer> all(long service_id) {
        List<QuickAnswer> lstQuickAnswers = new LinkedList<QuickAnswer>();
        ContentProviderClient provider = getProvider();
        // Matches rows for the given service or for the shared service id 0, and only when
        // quick_enable is 1. For service 7, rows with service 7 or 0 and enable 1 are returned,
        // and rows of other services are left out.
        String where = String.format(
                "(%s == ? or quick_service_id == 0) and quick_enable == 1",
                "quick_service_id");
        String[] args = new String[]{String.valueOf(service_id)};

        Cursor cursor = null;
        try {

            // The sort order quick_count DESC puts the most used answers first in the list.
            cursor = provider.query(URIBuilder.getInstance().createURI(
                    "AFLS_QUICK_ANSWER", null),
                    QuickAnswersTable.getColumns(), where, args,
                    "quick_count DESC");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (cursor != null && cursor.moveToNext()) {
            lstQuickAnswers.add(createQuickAnswers(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        return lstQuickAnswers;
    }

    // Elimina una objeto  QuickAnswer con el id especificado
    public int delete(int reference_answers_id) {
        int result = 0;

        String where = String.format("%s == ?", "quick_id");

        String[] args = new String[]{String.valueOf(reference_answers_id)};
        try {
            ContentProviderClient provider = getProvider();
            // Returns the number of deleted rows: 0 when no row matched or the call failed.
            result = provider.delete(URIBuilder.getInstance().createURI(
                    "AFLS_QUICK_ANSWER", null), where, args);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Realiza la actualización de un ítem QuickAnswer

    public int update(QuickAnswer objQuickAnswer) {
        // Stays -1 when the call fails, which tells it apart from 0, the case where no row matched
        // the id.
        int result = -1;

        String where = String.format("%s == ?", "quick_id");
        String[] args = new String[]{String.valueOf(objQuickAnswer
                .getIdQuickAnswer())};
        ContentValues values = new ContentValues();
        try {
            // The id column is rewritten with the same value it is matched on, so the row keeps
            // its id.
            values.put("quick_id", objQuickAnswer.getIdQuickAnswer());
            values.put("quick_name",
                    objQuickAnswer.getNameQuickAnswer());
            values.put("quick_service_id", objQuickAnswer.getService());
            values.put("quick_answer_type_id",
                    objQuickAnswer.getAnswerType());
            values.put("quick_description",
                    objQuickAnswer.getDescription());
            values.put("quick_count", objQuickAnswer.getCount());
            values.put("quick_enable", objQuickAnswer.getEnable());

            ContentProviderClient provider = getProvider();
            result = provider.update(URIBuilder.getInstance().createURI(
                    "AFLS_QUICK_ANSWER", null), values,
                    where, args);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
