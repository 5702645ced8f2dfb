/*
 * Reads and writes additional-field rows in the AFLS_ADDITIONAL_FIELD table through the work-order
 * content provider, and turns them into AdditionalField objects that also carry per-status
 * permissions and per-work-order values. Each provider-based method acquires a
 * ContentProviderClient, runs one query, insert, update or delete, closes any cursor and releases
 * the client. On failure the exception is printed and the method falls back to false, 0, an empty
 * list or null. Both row builders copy the columns from the cursor, then ask
 * AdditionalFieldValueFacade for the value stored for the work order, and option-type values are
 * resolved through Options. A few read-only queries skip the provider and open a DataBaseHelper
 * SQLite database directly, closing it before returning.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.AdditionalFieldTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Action;
import co.com.dordavel.aflsnew.onsite_981.entity.AdditionalField;
import co.com.dordavel.aflsnew.onsite_981.entity.AdditionalFieldValue;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton that holds no per-instance state, so every caller shares the same
 * helper and the result of each call depends only on its arguments and the stored data.
 */
public class AdditionalFields {

    private static AdditionalFields _instance;
    private static final String LOG_TAG = "AdditionalFields";
    /**
     * typeId value for fields whose stored value is an option key: for these, a stored "0" becomes
     * an empty value, and the key is translated through Options.getValueForOption into
     * valueOption.
     */
    private static final int TYPE_OPTIONS = 4;

    private AdditionalFields() {
    }

    public static AdditionalFields getInstance() {
        if (_instance == null) {
            _instance = new AdditionalFields();
        }
        return _instance;
    }

    /**
     * Returns true when at least one row matches both the id and the model_id. If the query throws
     * or yields no cursor, count stays 0, so the answer is false rather than an error.
     */
    public boolean existFieldBYIdAndModelId(long id, int modelId) {
        ContentProviderClient providerClient = this.getProvider();
        Cursor cursor = null;
        // SQLite treats "==" the same as "=", so this is a plain equality filter on both columns
        // with bound arguments.
        String selection = String.format("%s ==? AND %s ==? ", "id", "model_id");
        String args[] = {String.valueOf(id), String.valueOf(modelId)};
        try {
            cursor = providerClient.query(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD", null), AdditionalFieldTable.getColumns(), selection, args, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int count = 0;

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();

        }
        this.releaseProvider(providerClient);

        return count > 0;

    }

    /**
     * Builds a field from the row the cursor currently points at, so the caller must have moved
     * the cursor first. After copying the columns, it applies the Action for this status, field
     * and model, and then replaces the value with the work-order value. The column value read
     * below is therefore always overwritten.
     */
    private AdditionalField createAddtionalField(Cursor cursor, long statusId, long orderId) {
        AdditionalField additionalField = new AdditionalField();
        additionalField.setId(DataBaseHelper.getLong(cursor, "id"));
        additionalField.setDescripcion(DataBaseHelper.getString(cursor, "description"));
        additionalField.setFormatValidator(DataBaseHelper.getString(cursor, "formatValidator"));
        additionalField.setHelpMessage(DataBaseHelper.getString(cursor, "helpMessage"));
        additionalField.setItemId(DataBaseHelper.getInt(cursor, "itemId"));
        additionalField.setKeepHistory(DataBaseHelper.getInt(cursor, "keepHistory") == 1);
        additionalField.setLabel(DataBaseHelper.getString(cursor, "label"));
        additionalField.setName(DataBaseHelper.getString(cursor, "name"));
        additionalField.setOrder(DataBaseHelper.getInt(cursor, "orden"));
        additionalField.setState(DataBaseHelper.getString(cursor, "state"));
        additionalField.setStatus(DataBaseHelper.getInt(cursor, "status") == 1);
        additionalField.setTypeId(DataBaseHelper.getInt(cursor, "typeId"));
        additionalField.setValue(DataBaseHelper.getString(cursor, "value"));
        additionalField.setModelId(DataBaseHelper.getInt(cursor, "model_id"));
        //OBTENEMOS LA ACCION PARA EL CAMPO ADICIONAL CON EL ID DEL ESTADO
        Action action = ActionFacade.getInstance().get(statusId, additionalField.getId(), additionalField.getModelId());
        // With no Action for the status, required, visible and editable keep whatever
        // AdditionalField starts with, which affects the visibility filters further down.
        if (action != null) {
            //ESTABLECEMOS LOS VALORES
            additionalField.setRequired(action.isRequired());
            additionalField.setVisible(action.isView());
            additionalField.setEditable(action.isEdit());
        }
        //OBTENER EL VALOR DEL CAMPO ADICIONAL DE ACUERDO AL WORK ORDER ID Y AL ID DEL CAMPO ADICIONAL
        AdditionalFieldValue additionalFieldValue = AdditionalFieldValueFacade.getInstance().getByOrderIdAndFieldId(orderId, additionalField.getId());
        // Examples: an option-type field whose stored value is "3" gets value "3" and the option
        // text for key "3" of this field. A stored "0" gives value "" and an option lookup with
        // "". A non-option field with stored "abc" gets "abc". No stored value, or a null one,
        // gives "".
        if (additionalFieldValue != null && additionalFieldValue.getValue() != null) {
            if (additionalField.getTypeId() == TYPE_OPTIONS) {
                additionalField.setValue("0".equals(additionalFieldValue.getValue()) ? "" : additionalFieldValue.getValue());
                String value = Options.getInstance().getValueForOption(additionalField.getValue(), additionalField.getId());
                additionalField.setValueOption(value);
            } else {
                additionalField.setValue(additionalFieldValue.getValue());
            }
        } else {
            additionalField.setValue("");
        }

        return additionalField;
    }

    /**
     * Asks the content resolver for a client of the work-order provider authority through the
     * application context. acquireContentProviderClient returns null when no provider is
     * registered under that authority.
     */
    private ContentProviderClient getProvider() {
        Context context = FieldServiceApplication.getContext().getApplicationContext();
        String authority = "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider";
        ContentProviderClient providerClient = context.getContentResolver().acquireContentProviderClient(authority);
        return providerClient;
    }

    /**
     * Accepts null so callers can release whatever getProvider returned. Each acquired client
     * should be released exactly once.
     */
    private void releaseProvider(ContentProviderClient providerClient) {
        if (providerClient != null) {
            providerClient.release();
        }
    }

    /**
     * Inserts every column, including the id and model_id keys. keepHistory and status are put as
     * Booleans, and the row builders read them back by comparing the stored integer with 1.
     * Exceptions are only printed, so the caller gets no sign that the insert failed.
     */
    public void add(AdditionalField additionField) {
        ContentValues cv = new ContentValues();
        cv.put("id", additionField.getId());
        cv.put("description", additionField.getDescripcion());
        cv.put("formatValidator", additionField.getFormatValidator());
        cv.put("helpMessage", additionField.getHelpMessage());
        cv.put("itemId", additionField.getItemId());
        cv.put("keepHistory", additionField.isKeepHistory());
        cv.put("label", additionField.getLabel());
        cv.put("name", additionField.getName());
        cv.put("orden", additionField.getOrder());
        cv.put("state", additionField.getState());
        cv.put("status", additionField.isStatus());
        cv.put("typeId", additionField.getTypeId());
        cv.put("value", additionField.getValue());
        cv.put("model_id", additionField.getModelId());
        ContentProviderClient providerClient = this.getProvider();
        try {
            providerClient.insert(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD", null), cv);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.releaseProvider(providerClient);

    }

    /**
     * Updates the row identified by id and model_id. Those two columns are not in the content
     * values, so the row keeps its keys and only the descriptive columns and value change.
     */
    public void update(AdditionalField additionField) {

        // Stays -1 in the log line when the update throws, which tells a failed call apart from
        // one that matched 0 rows.
        int recordsUpdated = -1;
        String where = String.format("%s ==? AND %s ==? ", "id", "model_id");
        String wheres[] = {String.valueOf(additionField.getId()), String.valueOf(additionField.getModelId())};
        ContentValues contentValues = new ContentValues();
        ContentProviderClient providerClient = null;

        try {

            contentValues.put("description", additionField.getDescripcion());
            contentValues.put("formatValidator", additionField.getFormatValidator());
            contentValues.put("helpMessage", additionField.getHelpMessage());
            contentValues.put("itemId", additionField.getItemId());
            contentValues.put("keepHistory", additionField.isKeepHistory());
            contentValues.put("label", additionField.getLabel());
            contentValues.put("name", additionField.getName());
            contentValues.put("orden", additionField.getOrder());
            contentValues.put("state", additionField.getState());
            contentValues.put("status", additionField.isStatus());
            contentValues.put("typeId", additionField.getTypeId());
            contentValues.put("value", additionField.getValue());


            // The client is acquired inside the try block. If anything fails before this line,
            // providerClient is still null, which releaseProvider tolerates.
            providerClient = this.getProvider();
            recordsUpdated = providerClient.update(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD", null), contentValues, where, wheres);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.releaseProvider(providerClient);
        Log.d(LOG_TAG, "registros Actualizados" + recordsUpdated);

    }

    /**
     * Obtener todos los campos adicionales
     *
     * @param modelId
     * @param statusId
     */
    public List<AdditionalField> getAllByModelIdAndStausIdOrderId(long modelId, long statusId, long orderId) {
        // Returns every field of the model sorted by orden ascending. Each field is built with the
        // Action for statusId and the value stored for orderId. If the query fails, the result is
        // an empty list.
        List<AdditionalField> additionalFields = new ArrayList<>();

        String where = String.format("%s == ? ", "model_id");
        String wheres[] = {String.valueOf(modelId)};
        ContentProviderClient providerClient = this.getProvider();
        Cursor cursor = null;
        String sort = " orden ASC";
        try {
            cursor = providerClient.query(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD", null), AdditionalFieldTable.getColumns(), where, wheres, sort);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The null check covers a failed query. Each row costs two more lookups, one for the
        // Action and one for the value.
        while (cursor != null && cursor.moveToNext()) {
            additionalFields.add(this.createAddtionalField(cursor, statusId, orderId));
        }

        if (cursor != null) {
            cursor.close();
        }
        this.releaseProvider(providerClient);
        return additionalFields;

    }

    /**
     * Obtener todos los campos adicionales
     *
     * @param modelId
     * @param statusId
     */
    public List<AdditionalField> getAllByModelIdAndStausIdOrderIdVisible(long modelId, long statusId, long orderId) {
        // Runs the same query as getAllByModelIdAndStausIdOrderId, but keeps only fields that are
        // visible under the status's Action and whose status column was 1.
        List<AdditionalField> additionalFields = new ArrayList<>();

        String where = String.format("%s == ? ", "model_id");
        String wheres[] = {String.valueOf(modelId)};
        ContentProviderClient providerClient = this.getProvider();
        Cursor cursor = null;
        String sort = " orden ASC";
        try {
            cursor = providerClient.query(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD", null), AdditionalFieldTable.getColumns(), where, wheres, sort);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        while (cursor != null && cursor.moveToNext()) {
            AdditionalField additionalField = this.createAddtionalField(cursor, statusId, orderId);
            // Visible comes from the Action, so a field with no Action for this status is kept or
            // dropped according to AdditionalField's initial visible flag.
            if (additionalField.isVisible() && additionalField.isStatus()) {
                additionalFields.add(additionalField);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        this.releaseProvider(providerClient);
        return additionalFields;

    }


    /***
     *Se obtiene todo si el campo es visible y es general
     * @param orderId
     */
    public List<AdditionalField> getAllGeneralAddittionalFieldsVisible(long orderId) {
        // Loads the fields stored with model_id 0, in orden order, and keeps those that are
        // visible and have status 1, using the same filter as the model-specific visible list.
        List<AdditionalField> additionalFields = new ArrayList<>();

        String where = String.format("%s == ? ", "model_id");
        String wheres[] = {String.valueOf(0)};
        ContentProviderClient providerClient = this.getProvider();
        Cursor cursor = null;
        String sort = " orden ASC";
        try {
            cursor = providerClient.query(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD", null), AdditionalFieldTable.getColumns(), where, wheres, sort);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        while (cursor != null && cursor.moveToNext()) {
            // The Action lookup always uses status id 7 here, the same fixed status that
            // showRowAddFieldGeneral counts, so both agree on which general fields are visible.
            AdditionalField additionalField = this.createAddtionalField(cursor, 7L, orderId);
            if (additionalField.isVisible() && additionalField.isStatus()) {
                additionalFields.add(additionalField);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        this.releaseProvider(providerClient);
        return additionalFields;

    }


    /**
     * Metodo que indica si el componente de de agregar campo adicional se debe mostrar en los campos adicionales detallados
     *
     * @param modelId    - el id del modelo sobre el que corre el WO
     * @param estatusId, el estado actual del wo
     */
    public boolean showRowAddField(long modelId, long estatusId) {
        // Opens the database directly and counts fields of the model that have an Action row for
        // the status with view = 1. count(*) returns exactly one row, which the loop reads.
        // Example: modelId 5 with two such actions for status 2 gives a count of 2, so true.
        DataBaseHelper dataBaseHelper = new DataBaseHelper();
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getReadableDatabase();
        // Both ids are longs turned into their decimal text, so the SQL receives plain numbers.
        String query = " select count(*) from afls_additional_field af join afls_action a on af.id = a.field_id where af.model_id = " + modelId + " AND a.status_id = " + estatusId + " AND a.view = 1";
        int numberRecord = 0;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        while (cursor != null && cursor.moveToNext()) {
            numberRecord = cursor.getInt(0);
        }
        boolean showField = numberRecord > 0;
        if (cursor != null) {
            cursor.close();
        }

        // Closes the database opened by this method, not a shared provider client.
        sqLiteDatabase.close();
        return showField;
    }


    /**
     * Metodo que indica si el componente de de agregar campo adicional se debe mostrar en los campos adicionales detallados
     */
    public boolean showRowAddFieldGeneral() {
        // Same count as showRowAddField, with model_id fixed at 0 and status_id fixed at 7,
        // matching getAllGeneralAddittionalFieldsVisible.
        DataBaseHelper dataBaseHelper = new DataBaseHelper();
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getReadableDatabase();
        String query = " select count(*) from afls_additional_field af join afls_action a on af.id = a.field_id where af.model_id = 0 AND a.status_id = 7 AND a.view = 1";
        int numberRecord = 0;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        while (cursor != null && cursor.moveToNext()) {
            numberRecord = cursor.getInt(0);
        }
        boolean showField = numberRecord > 0;
        if (cursor != null) {
            cursor.close();
        }

        sqLiteDatabase.close();
        return showField;
    }


    /**
     * Returns the fields of a model whose id is not in ids. ids is inserted verbatim inside NOT
     * IN(...), so it must be a comma-separated list of numbers: "3,8" excludes fields 3 and 8.
     */
    public List<AdditionalField> getAllFieldByIdsAndModelId(String ids, int modelId) {
        List<AdditionalField> additionalFields = new ArrayList<>();
        DataBaseHelper dataBaseHelper = new DataBaseHelper();
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getReadableDatabase();
        String query = " SELECT * from  AFLS_ADDITIONAL_FIELD where id NOT IN(" + ids + ") AND model_id = " + modelId;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        while (cursor != null && cursor.moveToNext()) {
            // Fields are built with status 0 and order 0, so their flags and values come from
            // lookups with those ids.
            additionalFields.add(this.createAddtionalField(cursor, 0L, 0L));
        }

        if (cursor != null) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return additionalFields;
    }


    /**
     * Deletes every row with this id, whatever its model_id. Returns the number of deleted rows,
     * or 0 if the delete throws.
     */
    public int removeFieldById(long id) {
        int recordDeleted = 0;
        String where = String.format("%s == ? ", "id");
        String args[] = {String.valueOf(id)};
        ContentProviderClient providerClient = this.getProvider();

        try {
            recordDeleted = providerClient.delete(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD", null), where, args);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.releaseProvider(providerClient);
        return recordDeleted;
    }

    /**
     * Obtener un campo por el id del campo sin el id del modelo
     *
     * @param idField  id del campo
     * @param orderId, el id del work order
     */
    public AdditionalField getById(long idField, long orderId) {
        // Looks up a field by id across all models. If several models share the id, each row
        // overwrites the previous one and the last row from the cursor wins. Returns null when no
        // row matches.
        AdditionalField additionalField = null;
        String where = String.format("%s == ? ", "id");
        String[] args = {String.valueOf(idField)};
        ContentProviderClient providerClient = this.getProvider();

        Cursor cursor = null;
        try {
            cursor = providerClient.query(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD", null), AdditionalFieldTable.getColumns(), where, args, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        while (cursor != null && cursor.moveToNext()) {
            // Uses the two-argument builder, so no Action is consulted and the permission flags
            // keep their initial values.
            additionalField = this.createAddtionalField(cursor, orderId);
        }

        if (cursor != null) {
            cursor.close();
        }
        this.releaseProvider(providerClient);

        return additionalField;

    }

    /**
     * Same copy and value resolution as the three-argument builder, except it skips the Action
     * lookup. Required, visible and editable are left as the new AdditionalField sets them.
     */
    private AdditionalField createAddtionalField(Cursor cursor, long orderId) {
        AdditionalField additionalField = new AdditionalField();
        additionalField.setId(DataBaseHelper.getLong(cursor, "id"));
        additionalField.setDescripcion(DataBaseHelper.getString(cursor, "description"));
        additionalField.setFormatValidator(DataBaseHelper.getString(cursor, "formatValidator"));
        additionalField.setHelpMessage(DataBaseHelper.getString(cursor, "helpMessage"));
        additionalField.setItemId(DataBaseHelper.getInt(cursor, "itemId"));
        additionalField.setKeepHistory(DataBaseHelper.getInt(cursor, "keepHistory") == 1);
        additionalField.setLabel(DataBaseHelper.getString(cursor, "label"));
        additionalField.setName(DataBaseHelper.getString(cursor, "name"));
        additionalField.setOrder(DataBaseHelper.getInt(cursor, "orden"));
        additionalField.setState(DataBaseHelper.getString(cursor, "state"));
        additionalField.setStatus(DataBaseHelper.getInt(cursor, "status") == 1);
        additionalField.setTypeId(DataBaseHelper.getInt(cursor, "typeId"));
        additionalField.setValue(DataBaseHelper.getString(cursor, "value"));
        additionalField.setModelId(DataBaseHelper.getInt(cursor, "model_id"));
        AdditionalFieldValue additionalFieldValue = AdditionalFieldValueFacade.getInstance().getByOrderIdAndFieldId(orderId, additionalField.getId());

        if (additionalFieldValue != null && additionalFieldValue.getValue() != null) {
            if (additionalField.getTypeId() == TYPE_OPTIONS) {
                additionalField.setValue("0".equals(additionalFieldValue.getValue()) ? "" : additionalFieldValue.getValue());
                String value = Options.getInstance().getValueForOption(additionalField.getValue(), additionalField.getId());
                additionalField.setValueOption(value);
            } else {
                additionalField.setValue(additionalFieldValue.getValue());
            }
        } else {
            additionalField.setValue("");
        }

        return additionalField;
    }

    /**
     * Elminar todo por el id de el model
     *
     * @param modelId
     */
    public int removeAllField(long modelId) {
        // Deletes all fields of one model. Returns the deleted row count, or 0 if the delete
        // throws.
        int recordDeleted = 0;
        String where = String.format("%s == ? ", "model_id");
        String args[] = {String.valueOf(modelId)};
        ContentProviderClient providerClient = this.getProvider();

        try {
            recordDeleted = providerClient.delete(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD", null), where, args);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.releaseProvider(providerClient);
        return recordDeleted;
    }

}
