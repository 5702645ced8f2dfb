/*
 * Stores and reads location settings, a priority and a maximum accuracy, in the
 * AFLS_LOCATION_CONFIGURATION table of the WorkOrderProvider content provider. add inserts one row
 * and returns its id, deleteAll clears the table, and getlocationConfiguration reads the rows back
 * through createLocationConfiguration. One lazily created instance is shared, and each call
 * acquires its own provider client and releases it before returning.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.LocationConfigurationTable;
import co.com.dordavel.aflsnew.onsite_981.entity.LocationConfiguration;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

public class LocationConfigurations {  
    private static LocationConfigurations _instance;     
    
    private final static String LOG_TAG = "LOCATIONS";
    
    private LocationConfigurations() {

    }

    public static LocationConfigurations getInstance() {
        if (_instance == null) {
            _instance = new LocationConfigurations();
        }
        return _instance;
    }

    public long add(LocationConfiguration locationConfiguration) {

        long result = -1;
        Uri rowInserted = null;

        ContentValues values = new ContentValues();
        // Both integers are boxed as Long before being put into the values.
        values.put("location_priority", Long.valueOf(locationConfiguration.getPriority()));
        values.put("location_max_accuracy", Long.valueOf(locationConfiguration.getAccuracy()));

        ContentProviderClient provider = null;
        try {
            provider = getProvider();
            rowInserted = provider.insert(URIBuilder.getInstance().createURI(
                    "AFLS_LOCATION_CONFIGURATION", null), values);
            if (rowInserted != null) {
                // The new row id is parsed from the last path segment of the returned URI. A null
                // URI or any caught failure leaves the result at -1.
                result = Long.valueOf(rowInserted.getLastPathSegment());
            }
        } catch (RemoteException e) {
            Log.d(LOG_TAG, "No fue posible guardar la ubicación");
        } catch (Exception e){
            Log.d(LOG_TAG, "No fue posible guardar la ubicación");
        } finally {
            if (provider != null) {
                provider.release();
            }
        }
        return result;
    }

    private LocationConfiguration createLocationConfiguration(Cursor cursor) {
        LocationConfiguration locationConfiguration = new LocationConfiguration();

        try
        {
            // add does not put this column, so its value comes from the table itself rather than
            // from any caller.
            locationConfiguration.setId(DataBaseHelper.getInt(cursor, "location_configure_id"));
            locationConfiguration.setPriority(DataBaseHelper.getInt(cursor, "location_priority"));
            locationConfiguration.setAccuracy(DataBaseHelper.getInt(cursor, "location_max_accuracy"));
        } catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        } catch (Exception ex) {
            Log.d(LOG_TAG, String.valueOf(ex));
        }
        return locationConfiguration;
    }

    public void deleteAll() {
        // The client is acquired before the try. The delete passes no selection, so it is not
        // narrowed to any row.
        ContentProviderClient provider = getProvider();
        try {
            provider.delete(URIBuilder.getInstance().createURI("AFLS_LOCATION_CONFIGURATION", null),
                    null, null);
        } catch (RemoteException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        } finally {
            if (provider != null) {
                provider.release();
            }
        }
    }

    private ContentProviderClient getProvider() {
        return (FieldServiceApplication.getContext().getApplicationContext().getContentResolver()
                .acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider"));
    }

    public LocationConfiguration getlocationConfiguration() {
        LocationConfiguration locationConfiguration = null;
        Uri uri = URIBuilder.getInstance().createURI("AFLS_LOCATION_CONFIGURATION", null);
        Cursor cursor = null;
        ContentProviderClient provider = null;
        try {
            provider = getProvider();
            cursor = provider.query(uri, LocationConfigurationTable.getColumns(), null, null, null);
        } catch (RemoteException e) {
            Log.d(LOG_TAG, String.valueOf(e));
            if (provider != null) {
                provider.release();
            }
            return locationConfiguration;
        }catch (Exception e){
            Log.d(LOG_TAG, String.valueOf(e));
        }
        
        // Every row overwrites the previous one, so the last row read is returned, or null when
        // the table is empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                locationConfiguration = createLocationConfiguration(cursor);
            }
            cursor.close();
        }
        if (provider != null) {
            provider.release();
        }
        return locationConfiguration;
    }
}
