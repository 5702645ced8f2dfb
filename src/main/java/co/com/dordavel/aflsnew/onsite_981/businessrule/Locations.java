package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.LocationsTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Location;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

/**
 * 
 *         Esta clase es oara el control de las locaciones
 */

public class Locations extends Observable{
	/**
	 * Singleton for the AFLS_LOCATIONS rows of the current specialist; observers are notified
	 * after each successful insert.
	 */
	private static final String LOG_TAG = "LOCATIONS";
	private static Locations _instance;
	private ContentProviderClient _provider;
	
	private Locations(){
		super();
	}
	
	
	/**Retorna la instancia de Locations
	 * 
	 * @return
	 */
	public static Locations getInstance(){
		// The first call creates the one shared instance; later calls return it.
		if(_instance ==null ){
			_instance = new Locations();
		}
		return _instance;
	}
	
	/**Obtiene el id del utlimo elemento de la lista json
	 * 
	 * @param listToSync
	 * @return -1 si esta vacia la lista o el id
	 */
	public static long getIdLastPointToSync( List<JsonObject> listToSync){
		// Returns -1 for an empty list or a null last element. The list must not be null. It
		// relies on ascending loca_id order, as getToSync returns, so the last element holds the
		// highest id to pass to markLocationsAsSync.
		long val = -1;
		if( !listToSync.isEmpty() ){
			JsonObject lastObject = listToSync.get(listToSync.size()-1);
			if( lastObject!=null )
				val = lastObject.get("Id").getAsInt();
		}
		return val;
	}

	/**Agrega una nueva locacion. 
	 * 
	 * @param longitude
	 * @param latitude
	 * @param accuracy
	 * @param locationMetadata metadata de la ubicacion
	 * @return id de la location recien almacenada
	 */
	public long add(double longitude, double latitude,  float accuracy, String locationMetadata){
		long idSpecialistUser = DataUsers.getInstance().getIdSpecialist();
		long id = -1;
		ContentValues cv = null;
		Uri uri = null;
		Date date = new Date();
		
		cv = new ContentValues();
		cv.put("loca_longitude", longitude);
		cv.put("loca_latitude", latitude);
		// A value of 1 marks the row as pending sync. The three to-sync queries select on it, and
		// markLocationsAsSync sets it back to 0.
		cv.put("loca_change",1);
		// Stored as text in the app date format. createLocation parses with the same format, so
		// both must change together.
		cv.put("loca_date", FieldServiceApplication.getDateFormat().format(date));
		cv.put("loca_accuracy",accuracy);
		cv.put("loca_specialist_id",idSpecialistUser);
		cv.put("loca_metadata", locationMetadata);
		try {
			uri = getProvider().insert(URIBuilder.getInstance().createURI("AFLS_LOCATIONS", null), cv);
			
			if( uri!=null ){
				// The new row id is the last segment of the returned URI. A non-numeric segment
				// throws, is caught below, and leaves id at -1.
				id = Long.valueOf(uri.getLastPathSegment());
				// Notifies content observers on the table URI first, then the Observable
				// observers, and only when the insert returned a URI.
				FieldServiceApplication.getAppContext().getContentResolver().notifyChange(URIBuilder.getInstance().createURI("AFLS_LOCATIONS", null), null);
				triggerObservers();
			}
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "No fue posible guardar la ubicación");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	
	/**Crea un Location desde un cursor
	 * 
	 * @param c Cursor
	 * @return Location
	 */
	private Location createLocation(Cursor c){
		// The date is parsed before any field is set. If parsing fails, the Location comes back
		// with every field at its default.
		Location loc  = new Location();
		Date date=null;
		String dateStr="";
		try {
				//parsear la fecha de base de datos
				dateStr = DataBaseHelper.getString(c, "loca_date");
				date = FieldServiceApplication.getDateFormat().parse(dateStr);//formato local
				
				loc.setLatitude(DataBaseHelper.getDouble(c, "loca_latitude"));
				loc.setLongitude(DataBaseHelper.getDouble(c, "loca_longitude"));
				loc.setIdSpecialist(DataBaseHelper.getLong(c, "loca_specialist_id"));
				loc.setDate(date);
				loc.setAccuracy(DataBaseHelper.getFloat(c,"loca_accuracy"));
				loc.setId(DataBaseHelper.getLong(c, "loca_id"));
				loc.setMetadata(DataBaseHelper.getString(c, "loca_metadata"));
				
				
		} catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return loc;
	}
	
	/**Elimina todas las locaciones
	 * 
	 * @return
	 */
	public int deleteAll(){
		int r = 0;
		try {
			 r = getProvider().delete(URIBuilder.getInstance().createURI("AFLS_LOCATIONS", null), null,null);
		 
		} catch (RemoteException e) {
			r = 0;
			e.printStackTrace();
		}
		return r;
	}
	
	/**Elimina una columna con un id exacto
	 * 
	 * @param id
	 * @return cantidad de registros eliminados
	 */
	public int deleteById(long id){
		int r =0;
		
		String where = String.format("%s == ?", "loca_id");
		String [] selectionArgs = {String.valueOf(id)};
		
		try {
			
			 r = getProvider().delete(URIBuilder.getInstance().createURI("AFLS_LOCATIONS", null), where, selectionArgs);
			
		} catch (RemoteException e) {			
			e.printStackTrace();
		}
		
		return r;
	}

	/**Calcula la distancia entre dos puntos
	 * 
	 * @param lon1 
	 * @param lat1
	 * @param lon2
	 * @param lat2
	 * @return distancia en kilometros
	 */
	public double distance(double lon1,double lat1, double lon2 , double lat2){
		double lon1r,lat1r,lon2r,lat2r,radio,d = 0;
		// Haversine great-circle distance in km; arguments go longitude first. For example, 1
		// degree of latitude apart at the same longitude gives 6376.5 × π/180 ≈ 111.29 km.
		radio =6376.5; //Radio del planeta tierra en km
		
		lon1r =  lon1 * (Math.PI/180);
		lat1r =  lat1 * (Math.PI/180);		

		lon2r = lon2 * (Math.PI/180);
		lat2r = lat2 * (Math.PI/180);
		
		d =radio* 2*  Math.asin( Math.sqrt( Math.pow(Math.sin((lat2r-lat1r)/2), 2) + Math.cos(lat1r) * Math.cos(lat2r) * Math.pow(Math.sin((lon2r-lon1r)/2), 2)));		
		
		return d;
	}
	
	
	
	/** Devuelve la ultima locacion guardada 
	 * 
	 * @return Location Ubicacion
	 */
	public Location getLastLocation(){

		// LIMIT 1 rides in the sort-order string, so only the current specialist's row with the
		// highest loca_id is read.
		String order = String.format("%s DESC LIMIT 1", "loca_id");
		String where = String.format("%s == ?", "loca_specialist_id");
		
		long idSpecialist = DataUsers.getInstance().getIdSpecialist();
		String [] selectionArgs ={ String.valueOf(idSpecialist)};
		
		Uri uri = URIBuilder.getInstance().createURI("AFLS_LOCATIONS", null);
		Location l =null;
		Cursor c = null;
		
		// Specialist ids of 0 or less skip the query and return null.
		if( idSpecialist > 0 ){
			try {			
				//select limit 1
				c = getProvider().query(uri, LocationsTable.getColumns(), where, selectionArgs, order);
			} catch (RemoteException e) {
				l = null;
				e.printStackTrace();
				return l;
			}catch (Exception e) {
				l= null;
				e.printStackTrace();
				return l;
			}
			
			if( c!=null ){
				// Keeps the last row read; with LIMIT 1 there is at most one.
				while(c.moveToNext())
					l = createLocation(c);
				
				c.close();
			}
		}
		
		return l;
	}
	
	/** Obtener el provider
	 * 
	 * @return ContentProviderClient
	 */
	private synchronized ContentProviderClient getProvider(){
		// The authority string must match the provider's declared authority.
		if( _provider == null )
			_provider = FieldServiceApplication.getContext().getApplicationContext()
				.getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		return _provider;
	}
	
	/** Obtiene la lista de ubicaciones que no han sido sincronizadas con el servidor
	 * 
	 * @param offset
	 * @param limit
	 * @return Listado de objetos JSON
	 */
	public List<JsonObject> getToSync(int offset, int limit){

		long idSpecialistUser = DataUsers.getInstance().getIdSpecialist();

		String where = String.format("%s == ? AND %s == ?"
				,"loca_change" ,"loca_specialist_id");
		String [] selectionArgs = {"1",String.valueOf(idSpecialistUser)}; //solo cambios

		List<JsonObject> locations = new LinkedList<JsonObject>();

		Uri uri = URIBuilder.getInstance().createURI("AFLS_LOCATIONS", null);
		
		// Pages in ascending loca_id. For example, offset 0 and limit 50 give "loca_id ASC LIMIT
		// 50 OFFSET 0".
		String sortOrder = "loca_id" +" ASC LIMIT "+limit+" OFFSET "+offset;
		
		Cursor c = null;
		
		try {
			c = getProvider().query(uri, LocationsTable.getColumns(), where, selectionArgs, sortOrder);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		 }catch (Exception e) {
			e.printStackTrace();
		 }
		Location location;
		
		// A failed query leaves c null and returns an empty list.
		while ( c!=null && c.moveToNext() ) {
			location = createLocation(c);
			locations.add(location.toGSON());
		}
		
		if( c!=null )
			c.close();
	
		return locations;
	}
	
	/** Obtiene la cantidad de puntos que deben ser sincronizados
	 * 
	 * @return Cantidad
	 */
	public int getToSyncCount(){

		long idSpecialistUser = DataUsers.getInstance().getIdSpecialist();

		String where = String.format("%s == ? AND %s == ?"
				,"loca_change" ,"loca_specialist_id");
		String [] selectionArgs = {"1",String.valueOf(idSpecialistUser)}; //solo cambios

		Uri uri = URIBuilder.getInstance().createURI("AFLS_LOCATIONS", null);

		Cursor c = null;
		int count = 0;
		try {
			// Counts every pending row of the current specialist without paging; returns 0 if the
			// query fails.
			c = getProvider().query(uri, LocationsTable.getColumns(), where, selectionArgs, null);

		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		if( c!=null ){
			count = c.getCount();
			c.close();
		}

		return count;
	}
	
	/**verifica que la distancia con el punto sea menor de 10 metros
	 * 
	 * @param lng1
	 * @param lat1
	 * @return
	 */
	public boolean isCloseDistance(double lng1, double lat1){

		double distancia; // Distancia en kilometros
		Location loc = getLastLocation();
		
		if( loc!=null ){
			distancia =  distance(loc.getLongitude(), loc.getLatitude(), lng1,lat1 );
				
			// 0.01 km is 10 m, inclusive. Returns false when there is no last location.
			if ( distancia <= 0.01 )
				return true;
		}
		

		return false;

	}
	
	
	/**verifica que la distancia con un punto (supuestamente otro cliente) sea menor de 50 metros 
	 * 
	 * @param lng1
	 * @param lat1
	 * @return
	 */
	public boolean isNearClient(double lng1, double lat1){

		double distancia; // Distancia en kilometros
		Location loc = getLastLocation();
		boolean nearClient = false;


		if( loc!=null ){
			distancia =  distance(loc.getLongitude(), loc.getLatitude(), lng1,lat1 );
			// 0.05 km is 50 m, inclusive.
			if ( distancia <= 0.05 )
				nearClient  = true;
		}

		// The elapsed time is only logged; it does not change the result.
		long timeLapse = getLastLocationTimeLapse();

		Log.d(LOG_TAG, "tiempo desde ultima atualizacion"+timeLapse);

		return nearClient;

	}
	
	/** Marca como sincronizados los registro de locations que tiene un id <= lastId
	 * 
	 * @param lastId
	 * @return
	 */
	public int markLocationsAsSync(long lastId){
		int r =0;
		// Every pending row of the current specialist with loca_id up to lastId, inclusive, is
		// reset.
		long idSpecialistUser = DataUsers.getInstance().getIdSpecialist();
		String []whereArgs = { "1", String.valueOf(lastId), String.valueOf(idSpecialistUser)};
		String  where = String.format("%s == ? AND %s <= ? AND %s == ?", "loca_change","loca_id","loca_specialist_id");
		
		ContentValues values = new ContentValues();
	
		//agregar datos
		values.put("loca_change", "0");
		try {
			r =	getProvider().update(URIBuilder.getInstance().createURI("AFLS_LOCATIONS", null), values,where,whereArgs);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return r;
	}
	
	/** Avisa a los observadores que los datos han cambiado
	 * 
	 */
	public void triggerObservers(){
		// Observable skips notifyObservers unless setChanged was called first.
		this.setChanged();
		this.notifyObservers();
	}
	
	/** Obtener timeLapse en minutos desde la ulima posicion
	 * 
	 * @return minutos, -1 si no hay ningun dato
	 */

	public long getLastLocationTimeLapse(){

		long timeLapseInMins = -1;

		Location l = getLastLocation();

		

		if( l!=null && l.getDate()!=null  ){

			Date lastLocationDate = l.getDate();
			
			Date currentDate = Calendar.getInstance().getTime();
			

			// Both times are floored to epoch minutes before subtracting, so the result counts
			// minute boundaries crossed. For example, 10:00:59 to 10:01:01 gives 1. A last date in
			// the future gives a negative value.
			timeLapseInMins = (currentDate.getTime()/(1000*60)) -( lastLocationDate.getTime()/(1000*60) );
			
		}
		Log.d(LOG_TAG, "tiempo desde ultima actualizacion "+timeLapseInMins);

		return timeLapseInMins;
	}
	
	/** obtiene los puntos que no se han sincronizado 
	 * 
	 * @return
	 */
	public List<Location> getPointsToSync(){
		long idSpecialistUser = DataUsers.getInstance().getIdSpecialist();

		String where = String.format("%s == ? AND %s == ?"
				,"loca_change" ,"loca_specialist_id");
		String [] selectionArgs = {"1",String.valueOf(idSpecialistUser)}; //solo cambios

		List<Location> locations = new ArrayList<Location>();

		Uri uri = URIBuilder.getInstance().createURI("AFLS_LOCATIONS", null);
		
		Cursor c = null;
		
		try {
			// The same pending filter as getToSync, but every row is returned at once.
			c = getProvider().query(uri, LocationsTable.getColumns(), where, selectionArgs, null);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		 }catch (Exception e) {
			e.printStackTrace();
		 }
		
		while ( c!=null && c.moveToNext() )
			locations.add( createLocation(c) );

		if( c!=null )
			c.close();
		
		return locations;
	}
	
	
	/** Obtiene las ubicaciones que coincidan con los argumentos
	 * 
	 * @param lat
	 * @param lng
	 * @return
	 */
	public List<Location> getLocationSpecialistByLatLon(double lat, double lng){
		long idSpecialistUser = DataUsers.getInstance().getIdSpecialist();

		// Exact equality on coordinates, with no distance tolerance.
		String where = String.format("%s == ? AND %s == ? AND %s == ?","loca_latitude" ,"loca_longitude", "loca_specialist_id");
		String [] selectionArgs = { String.valueOf(lat), String.valueOf(lng), String.valueOf(idSpecialistUser)};

		List<Location> locations = new ArrayList<Location>();

		Uri uri = URIBuilder.getInstance().createURI("AFLS_LOCATIONS", null);

		Cursor c = null;

		try {
			c = getProvider().query(uri, LocationsTable.getColumns(), where, selectionArgs, null);

		} catch (RemoteException e) {
			e.printStackTrace();
		 }catch (Exception e) {
			e.printStackTrace();
		}

		while ( c!=null && c.moveToNext() )
			locations.add( createLocation(c) );

		if( c!=null )
			c.close();

		return locations;
	}
	
}
