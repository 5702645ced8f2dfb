/*
 * Keeps consumption records in the AFLS_LOCAL_STORAGE table of the WorkOrderProvider content
 * provider. Each record is an AddConsumptionVO holding module, functionality, API type and console
 * type names and ids, a search value, a user id, a date and a consolidated value. add writes one
 * record and returns its row id, getLocalStorage reads all records back through
 * createLocalStorage, and deleteAllData clears the table. One lazily created instance is shared.
 * Each method acquires its own provider client and releases it, and failures are logged rather
 * than thrown.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.LocalStorageTable;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AddConsumptionVO;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalStorages {

    private static LocalStorages _instance;


    /**
     * Creates the instance on the first call and hands back the same one afterwards.
     */
    public static LocalStorages getInstance() {
        if (_instance == null)
            _instance = new LocalStorages();
        return _instance;
    }

    private ContentProviderClient getProvider() {
        return (FieldServiceApplication.getContext().getApplicationContext().
                getContentResolver()
                .acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider"));
    }

    /**
     * Metodo para insertar el consumo de las funcionalidades utilizadas
     * en la tabla de almacenamiento local en SQLite
     * @param addConsumptionVO
     * @return id del registro insertado, o -1 si no se pudo insertar
     */
    public long add(AddConsumptionVO addConsumptionVO) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("module_name", addConsumptionVO.getModuleName());
        contentValues.put("module_id", addConsumptionVO.getModuleId());

        contentValues.put("functionality_name", addConsumptionVO.getFunctionalityName());
        contentValues.put("functionality_id", addConsumptionVO.getFunctionalityId());

        contentValues.put("api_type_name", addConsumptionVO.getApiTypeName());
        contentValues.put("api_type_id", addConsumptionVO.getApiTypeId());

        contentValues.put("value_search", addConsumptionVO.getValueSearch());

        contentValues.put("console_type_name", addConsumptionVO.getConsoleTypeName());
        contentValues.put("console_type_id",addConsumptionVO.getConsoleTypeId());

        contentValues.put("user_id", addConsumptionVO.getUserId());
        // When the record has no date, the date column is left out of the inserted values entirely
        // rather than written as empty text.
        if (addConsumptionVO.getDate()!=null)
        contentValues.put("date",FieldServiceApplication.getDateFormat().format(addConsumptionVO.getDate()));

        contentValues.put("consolidated",addConsumptionVO.getConsolidated());

        Uri uri=null;
        ContentProviderClient provider = null;

        try {
             provider = getProvider();
             // Any exception while acquiring the client or inserting is caught and logged, which
             // leaves uri null.
             uri = provider.insert(URIBuilder.getInstance().createURI("AFLS_LOCAL_STORAGE", null), contentValues);

        } catch (Exception exception) {
            Log.d("ExceptionLocalStorages", String.valueOf(exception));
        } finally {
            if (provider != null)
                provider.release();
        }
        // The row id is parsed from the last path segment of the returned URI; for instance, a
        // segment of 42 gives 42. A failed insert or a null URI yields -1.
        return uri!=null?Long.valueOf(uri.getLastPathSegment()):-1;
    }


    /**
     * Metodo para obtener el listado de consumos almacenados en la tabla SQLite de almacenamiento local
     *
     * @return Listado de consumos.
     */
    public List<AddConsumptionVO> getLocalStorage ()
    {
        List<AddConsumptionVO> listLocalStorage = new ArrayList<AddConsumptionVO>();
        Cursor cursor = null;
        ContentProviderClient provider = null;
        try {
             provider = getProvider();
             // No selection is passed, so every stored record is returned. On failure the cursor
             // stays null and the list comes back empty.
             cursor = provider.query(URIBuilder.getInstance().createURI("AFLS_LOCAL_STORAGE", null),
                     LocalStorageTable.getColumns(), null, null, null);

        } catch (Exception e)
        {
            Log.d("ExceptionLocalStorages", String.valueOf(e));
        }

        while (cursor != null && cursor.moveToNext()) {

            listLocalStorage.add(createLocalStorage(cursor));

        }

        if (cursor != null)
            cursor.close();

        if (provider != null)
            provider.release();

        return listLocalStorage;
    }


    /**
     * Obtener un objeto de consumo a partir de un cursor.
     * @param cursor
     * @return objeto de consumo.
     */

    private AddConsumptionVO createLocalStorage(Cursor cursor)
    {
        AddConsumptionVO addConsumptionVO = new AddConsumptionVO();

        // Each column is read by name into the matching setter, the reverse of the mapping in add,
        // and the row id is also filled in.
        addConsumptionVO.setId(DataBaseHelper.getLong(cursor, "id"));

        addConsumptionVO.setModuleName(DataBaseHelper.getString(cursor, "module_name"));
        addConsumptionVO.setModuleId(DataBaseHelper.getLong(cursor, "module_id"));

        addConsumptionVO.setFunctionalityName(DataBaseHelper.getString(cursor, "functionality_name"));
        addConsumptionVO.setFunctionalityId(DataBaseHelper.getLong(cursor, "functionality_id"));

        addConsumptionVO.setApiTypeName(DataBaseHelper.getString(cursor, "api_type_name"));
        addConsumptionVO.setApiTypeId(DataBaseHelper.getLong(cursor, "api_type_id"));

        addConsumptionVO.setValueSearch(DataBaseHelper.getString(cursor, "value_search"));

        addConsumptionVO.setConsoleTypeName(DataBaseHelper.getString(cursor, "console_type_name"));
        addConsumptionVO.setConsoleTypeId(DataBaseHelper.getLong(cursor, "console_type_id"));

        addConsumptionVO.setUserId(DataBaseHelper.getLong(cursor, "user_id"));
        addConsumptionVO.setConsoleTypeId(DataBaseHelper.getLong(cursor, "console_type_id"));

        // The stored date text is parsed with DateUtils.getDateFromStringLocaleEs, while add
        // formats it with FieldServiceApplication.getDateFormat, so the two formats must agree for
        // a date to survive the round trip.
        addConsumptionVO.setDate(DateUtils.getDateFromStringLocaleEs(DataBaseHelper.getString(cursor, "date")));
        addConsumptionVO.setConsolidated(DataBaseHelper.getInt(cursor, "consolidated"));

       return  addConsumptionVO;
    }


    public void deleteAllData()
    {
        ContentProviderClient provider = null;
        try {
            provider = getProvider();
            // No selection or arguments are passed, so the delete is not narrowed to any row and
            // the whole table is targeted.
            provider.delete(URIBuilder.getInstance().createURI("AFLS_LOCAL_STORAGE", null),null, null);
        } catch (Exception e)
        {
            Log.d("ExceptionLocalStorages", String.valueOf(e));
        } finally {
            if (provider != null)
                provider.release();
        }
    }
}
