/*
 * Exposes the app's SQLite tables through a ContentProvider, using each URI's last path segment
 * directly as the table name. onCreate must run first, because it registers the application
 * context and creates the open helper that every other method uses. Insert, update and delete
 * notify observers of the given URI through the application context's resolver, while query
 * returns a cursor without notifying. The provider also listens for account changes and, when no
 * account of the app's type remains, resets the sync timestamp and empties a fixed list of tables
 * through its own delete.
 */
package co.com.dordavel.aflsnew.onsite_981.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.FieldSync;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;

public class WorkOrderProvider extends ContentProvider implements OnAccountsUpdateListener {


	public static final String CONTENT_TYPE_WORKORDER_ITEM = "vnd.android.cursor.item/vnd.aflsnew.workorders";
	public static final String CONTENT_TYPE_WORKORDER_LIST = "vnd.android.cursor.dir/vnd.aflsnew.workorders";
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int SINGLE_ROW = 2;
	private static final int ALLROWS = 1;
	private SQLiteOpenHelper openHelper;

    URIBuilder uriBuilder = URIBuilder.getInstance();
	
	static{
		uriMatcher.addURI("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider",
				CONTENT_TYPE_WORKORDER_ITEM, SINGLE_ROW);
		uriMatcher.addURI("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider",
				CONTENT_TYPE_WORKORDER_LIST, ALLROWS);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Opens the database writable with no read-only fallback, so an open failure propagates to
		// the caller.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		String table= uri.getLastPathSegment();
		
		int numberDelete=0;
		
		// With a null selection SQLiteDatabase.delete removes every row of the table and returns
		// that row count.
		numberDelete=db.delete(table,selection,selectionArgs);


        // Observers are notified even when no row matched.
        FieldServiceApplication.getAppContext().getContentResolver().notifyChange(uri,null);
        Log.i("LOG_TAG", "Borrando valor en BD en Tabla " + table);

		return numberDelete;
	}
	
	/**
	 * Tries a writable database first and falls back to a readable one on SQLiteException; used by
	 * query and update.
	 */
	private SQLiteDatabase getDatabase(){
		SQLiteDatabase retorno=null;
		try {
			retorno = openHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			retorno = openHelper.getReadableDatabase();
		}
		
		return retorno;
	}

	@Override
	public String getType(Uri uri) {
		String retorno = "";
		if(uri.getLastPathSegment()==null){
			// Both branches pass the full path and the last segment to createType, so the type
			// comes entirely from URIBuilder.
			retorno=uriBuilder.createType(uri.getPath(), uri.getLastPathSegment());
		}else{
			retorno=uriBuilder.createType(uri.getPath(), uri.getLastPathSegment());
		}
		return retorno;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri retorno=null;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		String table= uri.getLastPathSegment();
		
		// SQLiteDatabase.insert returns -1 on failure, in which case nothing is logged, no
		// observer is notified and null is returned.
		long rowID=db.insert(table,null,values);
		
		if(rowID>-1){
			String path = Long.toString(rowID);
            Log.i("LOG_TAG", "Insertando valor en BD en Tabla " + table);
            FieldServiceApplication.getAppContext().getContentResolver().notifyChange(uri,null);
			// The returned URI is built from the table name and the new row ID, for example table
			// AFLS_WORKORDERS and row 42 give createURI("AFLS_WORKORDERS", "42").
			retorno=uriBuilder.createURI(table,path);			
		}
		
		return retorno;
	}

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        int appAccountFound = 0;

        // The type comparison ignores case, and several matching accounts set the same flag.
        for (Account account : accounts) {

            if (account.type.equalsIgnoreCase(
                    "co.com.dordavel.authentication.account")) {
                appAccountFound = 1;
            }
        }

        // Without an account of the app's type, clear all local data
        if (appAccountFound == 0) {
            // Clears the last-sync marker before the tables are emptied, so the next sync does not
            // treat the emptied tables as up to date.
            FieldSync.setLastExecuted(null);
            // Each call passes a null selection, so every row of the table is removed and its
            // observers are notified.
            delete(URIBuilder.getInstance().createURI("AFLS_SPAREPARTS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_WORKORDERS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_AVAILABILITIES",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_CHANGES",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_LOCATIONS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_RELATIONS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_REVIEWS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_ATTHMENTS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_VEHICLE_TYPES",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_QUICK_ANSWER",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_SIGNATURE",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_WORKORDER_PRODUCTS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_STOCK_PRODUCTS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_REASONS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_STATEMACHINESTATE",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_STATEMACHINETRANSITIONS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_WORKFLOW_SERVICE",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_WORKFLOW",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFW_SURVEY",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFW_SURVEY_QUESTION",null),null, null);
            delete(URIBuilder.getInstance().createURI("SURVEY_SERVICE",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFW_SURVEY_ANSWERS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFW_SURVEY_QRESP_CHOICE",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_OPTIONS",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_ACTION",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_PERMISSION",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_ROL",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD_VALUE",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_WORKORDER_TASK",null),null, null);
            delete(URIBuilder.getInstance().createURI("AFLS_LIBRARY",null),null, null);

        }
    }

	@Override
	public boolean onCreate() {
		// Must precede the rest, because delete, insert and update reach the resolver through
		// FieldServiceApplication.getAppContext().
		FieldServiceApplication.setContext(getContext());
		openHelper = new DataBaseHelper();

        // With a null handler the listener runs on the main thread, and with false it is not
        // called for the accounts present at registration, only on later changes.
        AccountManager.get(FieldServiceApplication.getAppContext()).addOnAccountsUpdatedListener(this,null,false);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor resultado;
		SQLiteDatabase db = getDatabase();
		
		String table = uri.getLastPathSegment();
		
		// No grouping or having clause is applied; the cursor carries no notification URI set
		// here.
		resultado = db.query(table, projection,
				selection, selectionArgs, null, null, sortOrder);
		
		return resultado;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// If the fallback returned a read-only database, the update call itself fails.
		SQLiteDatabase db = getDatabase();
		
		String table = uri.getLastPathSegment();
		
		int numModified=db.update(table, values, selection, selectionArgs);
		
		// Observers are notified even when zero rows were modified.
		FieldServiceApplication.getAppContext().getContentResolver().notifyChange(uri,null);
		Log.i("LOG_TAG", "Actualizando valor en BD en Tabla "+table);
		
		return numModified;
	}

}
