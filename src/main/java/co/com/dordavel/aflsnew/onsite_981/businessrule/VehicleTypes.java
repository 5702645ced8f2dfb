/*
 * Reads and writes vehicle-type rows in AFLS_VEHICLE_TYPES through the content provider, and keeps
 * a cached list of them in a lazily created singleton. Unlike the survey classes, each method
 * acquires a fresh provider client and releases it once its query or write is done. The
 * constructor fills the cache through getAll, which reloads from the table whenever the cache is
 * empty. deleteAll empties both the cache and the table.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.VehicleTypesTable;
import co.com.dordavel.aflsnew.onsite_981.entity.VehicleType;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class VehicleTypes {

    private static VehicleTypes instance = null;
    private List<VehicleType> list;
    
    private VehicleTypes(){
        // The first getInstance call therefore runs a provider query to fill the cache.
        list = getAll();
    }

    public static VehicleTypes getInstance() {
        if (instance == null) {
            instance = new VehicleTypes();
        }
        return instance;
    }
    
    private ContentProviderClient  getProvider(){
		// Returns a new client on every call, and each caller releases its own client after use.
		return FieldServiceApplication.getContext().getApplicationContext().getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
	}
    
    public String getTransportMode(){
    	Cursor cursor = null;
    	
    	String transportmode = "";
    	
    	ContentProviderClient provider = null;
    	try{
    		provider = getProvider();
    		cursor= provider.query(URIBuilder.getInstance().createURI("AFLS_VEHICLE_TYPES", null),new String[]{"vehity_transportmode"}, null, null, null);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
    	
    	 // When several rows exist, the value from the last row read is returned; with no rows or
    	 // a failed query, the result is an empty string.
    	 while (cursor != null && cursor.moveToNext()) {
    		 transportmode = DataBaseHelper.getString(cursor, "vehity_transportmode");
         }
    	 if (cursor != null) {
    		 cursor.close();
    	 }
    	 if (provider != null) {
    		 provider.release();
    	 }
    	
    	 return transportmode;
    }

    public List<VehicleType> getAll() {
        // An empty cache triggers a reload, so while the table has no rows, every call queries the
        // provider again.
        if(list == null || list.isEmpty()) {
            list = getAllVehicleType();
        }
        return list;
    }
    
    /**
     * The row is written to the table only, and the cached list keeps its current contents until
     * it is emptied.
     */
    public long add(VehicleType dto){
    	ContentValues values = new ContentValues();
    	
    	values.put("vehity_id", dto.getIdVehicleType());
    	values.put("vehity_transitmodes", dto.getTransitModes());
		values.put("vehity_transportmode", dto.getTransportMode());
		
		Uri uri = null;
    	
    	ContentProviderClient provider = null;
    	try{
    		provider = getProvider();
    		uri = provider.insert(URIBuilder.getInstance().createURI("AFLS_VEHICLE_TYPES", null), values);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    	
		if (provider != null) {
			provider.release();
		}
		// Returns the id from the last path segment of the returned URI, or -1 when the insert
		// failed.
		return (uri != null) ? Long.valueOf(uri.getLastPathSegment()):-1;
    }
    
    private VehicleType createVehicleTypes(Cursor cursor){
		VehicleType obj = new VehicleType();
		
		obj.setIdVehicleType(DataBaseHelper.getInt(cursor, "vehity_id"));
		obj.setTransitModes(DataBaseHelper.getString(cursor, "vehity_transitmodes"));
		obj.setTransportMode(DataBaseHelper.getString(cursor, "vehity_transportmode"));

		return obj;
	}

    public List<VehicleType> getAllVehicleType() {
        Cursor cursor = null;
        List<VehicleType> list = new ArrayList<VehicleType>();
        
        ContentProviderClient provider = null;
        try{
    		provider = getProvider();
    		cursor= provider.query(URIBuilder.getInstance().createURI("AFLS_VEHICLE_TYPES", null),VehicleTypesTable.getColumns(), null, null, null);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
        
        while (cursor != null && cursor.moveToNext()) {
        	list.add(createVehicleTypes(cursor));
		}

		if (cursor != null) {
			cursor.close();
		}
		if (provider != null) {
			provider.release();
		}
		
        return list;
    }
    
    public int deleteAll(){
    	int result = 0;
    	ContentProviderClient provider = null;
		try{
			// The cache is cleared before the delete, so it is empty even if the delete fails, and
			// the next getAll reloads from the table.
			list.clear();
			provider = getProvider();
			result = provider.delete(URIBuilder.getInstance().createURI("AFLS_VEHICLE_TYPES", null), null, null);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if (provider != null) {
			provider.release();
		}
		return result;
    }
}
