/*
 * Stores and reads key/value preference pairs in the AFLS_PREFERENCE_DATA table. Writes go
 * straight to a SQLite database opened through a new DataBaseHelper and use replace-on-conflict.
 * Reads go through the work-order content provider, acquiring a fresh client for each lookup and
 * releasing it afterward. getPreference returns the matching row as a PreferenceEntity, and the
 * typed getters wrap it, returning the caller's default when no row is found or the query fails.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.PreferencesTable;
import co.com.dordavel.aflsnew.onsite_981.entity.PreferenceEntity;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

public class PreferencesFacade {

	private static PreferencesFacade _instance;

	private PreferencesFacade() {
	}

	/**
	 * Creates the shared instance on the first call and returns the same object after that.
	 */
	public static PreferencesFacade getInstance() {
		if (null == _instance) {
			_instance = new PreferencesFacade();
		}
		return _instance;
	}
	//Solamente se obtiene el proveedor de la Aplicación de campo
    private ContentProviderClient getProvider() {
        // Acquires a new client on every call instead of caching one, so each caller owns the
        // client and must release it, as getPreference does.
        ContentProviderClient client = FieldServiceApplication.getContext().getApplicationContext().getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
        return client;
    }
      
    public void addPreferences(String key, String value) {
    	// A new helper and database handle are opened for each write, and the finally block closes
    	// them even when the insert fails.
    	SQLiteDatabase db = new DataBaseHelper().getReadableDatabase();
    	ContentValues initialValues = new ContentValues();
    	try{
    	initialValues.put("PRE_KEY" , key);
    	initialValues.put("PRE_VALUE" , value);
    	// CONFLICT_REPLACE removes any existing row that breaks a uniqueness constraint with the
    	// new one before inserting it, so a key repeated under such a constraint ends up holding
    	// the latest value.
    	db.insertWithOnConflict("AFLS_PREFERENCE_DATA", null, initialValues,  
    			   SQLiteDatabase.CONFLICT_REPLACE);
    	} catch (SQLiteConstraintException exception) {
		    Log.d("addPreferences", "El valor fue remplazado");
		} catch (SQLException exception) {
		    Log.d("addPreferences", "El valor fue remplazado");
		} finally {
			db.close();
		}
    }
    
    public PreferenceEntity getPreference(String preferenceName) {
    	final String selection = String.format("%s ==?", "PRE_KEY");
        final String[] selectionArgs = new String[] {preferenceName};
    	
    	PreferenceEntity preference = null;
        Cursor cursor = null;
        ContentProviderClient provider = null;

        try {
        	provider = getProvider();
            cursor = provider.query(URIBuilder.getInstance().createURI("AFLS_PREFERENCE_DATA", null),
                    PreferencesTable.getColumns(), selection, selectionArgs,
                    null);
        } catch (Exception ex) {
        	// Any failure, including a null client, is logged, and the cursor stays null, so the
        	// method returns null.
        	Log.d("PreferencesTable", String.valueOf(ex));           
        } 
        // When several rows share the key, the last row read wins.
        while (null != cursor && cursor.moveToNext()) {
        	preference = createPreference(cursor);
        }
        if (null != cursor) {
        	cursor.close();
        }
        // Releases the client acquired for this call; without this step each lookup would leave a
        // client open.
        if (null != provider) {
        	provider.release();
        }
        
        return preference;
    }
    
    /**
     * Maps the PRE_ID, PRE_KEY and PRE_VALUE columns of the current cursor row onto a new entity.
     */
    private PreferenceEntity createPreference(Cursor cursor) {
    	PreferenceEntity preferenceEntity = new  PreferenceEntity();
    		
    	preferenceEntity.setId (DataBaseHelper.getLong(cursor,"PRE_ID"));
    	preferenceEntity.setKey(DataBaseHelper.getString(cursor,"PRE_KEY"));
    	preferenceEntity.setValue(DataBaseHelper.getString(cursor,"PRE_VALUE"));
    	
        return preferenceEntity;
    }

    public String getPreferenceString (String preferenceName, String defaultValue) {
    	PreferenceEntity preference = getPreference(preferenceName);
    	String returnValue;
    	// The default is used only when no row exists; a stored row always wins, whatever its
    	// value.
    	if (preference != null) {
    		returnValue = preference.getValue();
    	} else {
    		returnValue = defaultValue;
    	}
    	
    	return returnValue;
    }
    
    public int getPreferenceInt (String preferenceName, int defaultValue) {
    	PreferenceEntity preference = getPreference(preferenceName);
    	int returnValue;
    	if (preference != null) {
    		// The stored text is converted by the entity's getIntValue; the default applies only
    		// when the key is absent.
    		returnValue = preference.getIntValue();
    	} else {
    		returnValue = defaultValue;
    	}
    	
    	return returnValue;
    }
    
 public long getPreferenceLong (String preferenceName, long defaultValue) {
    	PreferenceEntity preference = getPreference(preferenceName);
    	long returnValue;
    	if (preference != null) {
    		// Same rule as the other getters, with the conversion done by getLongValue.
    		returnValue = preference.getLongValue();
    	} else {
    		returnValue = defaultValue;
    	}
    	
    	return returnValue;
    }
    
    public boolean getPreferenceBoolean (String preferenceName, boolean defaultValue) {
    	PreferenceEntity preference = getPreference(preferenceName);
    	boolean returnValue;
    	if (preference != null) {
    		// Same rule as the other getters, with the conversion done by getBooleanValue.
    		returnValue = preference.getBooleanValue();
    	} else {
    		returnValue = defaultValue;
    	}
    	
    	return returnValue;
    }
}
