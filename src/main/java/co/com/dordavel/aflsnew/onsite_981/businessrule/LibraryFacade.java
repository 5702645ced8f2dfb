/*
 * Keeps one library record in the AFLS_LIBRARY table of the WorkOrderProvider content provider: an
 * id and four integer flags (sync_additional_fields, sync_survey, sync_work_flow, sync_settings).
 * add inserts a row with its id, update rewrites the four flags of the row with the same id, and
 * get reads the table back into a Library through createLibrary. The flags are written as 1 or 0
 * and read back as true only when equal to 1. One lazily created instance is shared, and each call
 * acquires and releases its own provider client.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.LibraryTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

public class LibraryFacade {

    private static LibraryFacade _instance;
    private String LOG_TAG = "LibraryFacade";


    /**
     * Metodo para crear o inicializar la clase LibraryFacade
     *
     * @return instancia de LibraryFacade
     */

    public static LibraryFacade getInstance() {

        if (_instance == null) {
            _instance = new LibraryFacade();
        }
        return _instance;
    }

    /**
     * Metodo para crear un objeto Library
     *
     * @param cursor
     * @return Library caracteristica obtenida de la base de datos
     */
    private Library createLibrary(Cursor cursor) {
        long id = DataBaseHelper.getInt(cursor, "id");

        // Each flag is true only when the stored value is exactly 1, matching the 1 or 0 written
        // by add and update.
        boolean hasAdditionalFieldsSync = DataBaseHelper.getInt(cursor, "sync_additional_fields") == 1;
        boolean hasSurveySync = DataBaseHelper.getInt(cursor, "sync_survey") == 1;
        boolean hasWorkFlowSync = DataBaseHelper.getInt(cursor, "sync_work_flow") == 1;
        boolean hasSettingsSync = DataBaseHelper.getInt(cursor, "sync_settings") == 1;


        Library library = new Library();
        library.setId(id);
        library.setAdditionalFieldsSync(hasAdditionalFieldsSync);
        library.setSurveySync(hasSurveySync);
        library.setWorkFlowSync(hasWorkFlowSync);
        library.setSettingsSync(hasSettingsSync);

        return library;
    }

    /**
     * Metodo para obtener el proveedor local
     *
     * @return ContentProviderClient
     */

    private ContentProviderClient getProvider() {
        return (FieldServiceApplication.getContext().getContentResolver()
                .acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider"));
    }

    /**
     * Metodo para adicionar nuevas librerias a la base de datos
     *
     * @param library
     */

    public void add(Library library) {

        ContentValues values = new ContentValues();
        // The id is written explicitly so that update can later find this row by the same id.
        values.put("id", library.getId());
        values.put("sync_additional_fields", library.isAdditionalFieldsSync() ? 1 : 0);
        values.put("sync_survey", library.isSurveySync() ? 1 : 0);
        values.put("sync_settings", library.isSettingsSync() ? 1 : 0);
        values.put("sync_work_flow", library.isWorkFlowSync() ? 1 : 0);

        // The client is acquired before the try. Because Exception is also caught, any failure
        // during the insert is only logged, and the finally block releases the client when one was
        // obtained.
        ContentProviderClient provider = getProvider();
        try {
            provider.insert(URIBuilder.getInstance().createURI("AFLS_LIBRARY", null), values);

        } catch (RemoteException exception) {
            Log.d(LOG_TAG, String.valueOf(exception));
        } catch (Exception ex) {
            Log.d(LOG_TAG, String.valueOf(ex));
        } finally {
            if (provider != null) {
                provider.release();
            }
        }
    }

    /**
     * Metodo para actualizar librerias en la base de datos
     *
     * @param library
     */
    public void update(Library library) {
        // The selection "id ==? " with the library id bound as its argument limits the update to
        // that one row. If no row has that id, nothing changes and nothing is inserted.
        String selection = String.format("%s ==? ", "id");
        String[] selectionString = {String.valueOf(library.getId())};

        ContentValues values = new ContentValues();
        ContentProviderClient provider = getProvider();
        try {
            // The id column is not put, so the matched row keeps its id and only the four flags
            // change.
            values.put("sync_additional_fields", library.isAdditionalFieldsSync() ? 1 : 0);
            values.put("sync_work_flow", library.isWorkFlowSync() ? 1 : 0);
            values.put("sync_settings", library.isSettingsSync() ? 1 : 0);
            values.put("sync_survey", library.isSurveySync() ? 1 : 0);

            provider.update(URIBuilder.getInstance().createURI("AFLS_LIBRARY", null),
            values,selection,selectionString);
            
        } catch (RemoteException exception) {
            Log.d(LOG_TAG, String.valueOf(exception));
        } catch (Exception ex) {
            Log.d(LOG_TAG, String.valueOf(ex));
        } finally {
            if (provider != null) {
                provider.release();
            }
        }
    }

    /**
     * Metodo para obtener informacion de la base de datos
     *
     * @return Library
     */

    public Library get() {
        Cursor cursor = null;
        Library library = null;
        ContentProviderClient provider = getProvider();
        try {
            // No selection is given, so all rows are read.
            cursor = provider.query(URIBuilder.getInstance().createURI("AFLS_LIBRARY", null),
                    LibraryTable.getColumns(), null, null, null);

        } catch (RemoteException exception) {
            Log.d(LOG_TAG, String.valueOf(exception));
        } catch (Exception ex) {
            Log.d(LOG_TAG, String.valueOf(ex));
        }

        // Each row overwrites the previous result, so with several rows the last one read is
        // returned. With no rows, or when the query failed and the cursor is null, the result is
        // null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                library = createLibrary(cursor);
            }
            cursor.close();
        }
        if (provider != null) {
            provider.release();
        }
        return library;
    }

}
