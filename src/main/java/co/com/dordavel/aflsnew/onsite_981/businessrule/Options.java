package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.OptionTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Option;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/**Esta clase es para el control de las opciones de un campo
 * 
 *
 */

@SuppressWarnings("unused")
public class Options {
	/**
	 * Singleton for AFLS_OPTIONS rows. An option is identified by id together with field_id.
	 */
	private static final String LOG_TAG = "AdditionalFields";
	private static Options _instance;
	private List<Option> arrOptions;
	private ContentProviderClient _provider;
	
	private Options(){}
	
	public static Options getInstance(){
		if(_instance == null)
			_instance = new Options();
		return _instance;
	}
	
	/**Controla que una opcion exista con el id y el field_id expecificada
	 * 
	 * @param idOption
	 * @param idField
	 * @return boolean
	 */
	public boolean existFieldBYIdAndModelId(long idOption, long idField){
		ContentProviderClient provider = getProvider();
		// The same option id may exist under other fields, so both columns are matched.
		String where = String.format("%s ==? AND %s ==? ", "id", "field_id");
		String [] selectionArgs = {String.valueOf(idOption), String.valueOf(idField) };
		Cursor c = null;
		int count = 0;
		
		try {
			c = provider.query(URIBuilder.getInstance().createURI("AFLS_OPTIONS", null), OptionTable.getColumns(), where, selectionArgs, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if( c!=null ){
			//Cursores realmente utiles para obtener el tamaño total de la busqueda 
			count  = c.getCount(); 
			c.close();
		}
		
		if(count > 0)
			return true;
		else 
			return false;
	}

	/**Crea una nueva Opcion
	 * 
	 * @param o
	 * @return id de la opcion almacenada, 0 si no se pudo almacenar
	 */
	public long add(Option o){
		ContentValues values = new ContentValues();
		Uri u = null;
		
		// The id comes from the caller, not from the database.
		values.put("id", o.getId());
		values.put("orden", o.getOrder());
		values.put("value", o.getValue());
		values.put("field_id", o.getFieldId());
		
		
		try {
			u = getProvider().insert(URIBuilder.getInstance().createURI("AFLS_OPTIONS", null), values);
		} catch (RemoteException e) {			
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returns 0 when the insert failed. This parse is outside the try, so a non-numeric
		// segment throws to the caller.
		return u!=null? Long.valueOf(u.getLastPathSegment()):0;
	}
	
	/** Actualiza los datos de la opcion d ela base de datos
	 * 
	 * @param o
	 */
	public void update(Option o){
		// Only orden and value change; id and field_id are the key. The log shows -1 if the update
		// threw.
		String where = String.format("%s ==? AND %s ==? ", "id", "field_id");
		String [] selectionArgs = {String.valueOf(o.getId()),String.valueOf(o.getFieldId()) };
		int count = -1;
		ContentValues values = new ContentValues();
		
		try {
			values.put("orden", o.getOrder());
			values.put("value", o.getValue());
			
			count =getProvider().update(URIBuilder.getInstance().createURI("AFLS_OPTIONS", null), values,where,selectionArgs);
		} catch (RemoteException e) {			
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d(LOG_TAG, "registros Actualizados"+count );
	}
	
	/**Obtenerl el provider
	 * 
	 * @return
	 */
	private synchronized ContentProviderClient getProvider(){
		if(_provider == null)
			_provider = FieldServiceApplication.getContext().getApplicationContext()
				.getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		return _provider;
	}
	
	/**Obtiene todas las opciones de un campo
	 * 
	 * @param fieldId
	 * @return
	 */
	public List<Option> getAllByFieldId(long fieldId){
		List<Option> arrOption = new ArrayList<Option>();
		String where = String.format("%s == ? ", "field_id");
		String [] selectionArgs = {String.valueOf(fieldId)  };
		// Options come back in ascending orden.
		String order = " orden ASC";
		Cursor c = null;
		try {
			// Only RemoteException is caught here; other exceptions reach the caller.
			c = getProvider().query(URIBuilder.getInstance().createURI("AFLS_OPTIONS", null), OptionTable.getColumns(), where, selectionArgs, order);
		} catch (RemoteException e) {			
			e.printStackTrace();
		}

		Option op;

		while( c!=null && c.moveToNext() ){
			op = creteOption(c);
			arrOption.add(op);
		}

		if(c!=null)
			c.close();
		
		
		return arrOption;
	}
	
	/**Crea una opcion
	 * @param c cursor
	 * @return
	 */
	private Option creteOption(Cursor c){
		Option option = new Option();
		// Column names must match those listed by OptionTable.
		option.setId(DataBaseHelper.getLong(c, "id"));
		option.setValue(DataBaseHelper.getString(c, "value"));
		option.setFieldId(DataBaseHelper.getLong(c, "field_id"));
		option.setOrder(DataBaseHelper.getInt(c, "orden"));
		return option;
	}
	
	/**Recibe un idoption y devuelve el valor de la respuesta de dicha opcion
	 * 
	 * @param valueresponse
	 * @param fieldMasterId
	 * @return
	 */
	public String getValueForOption(String valueresponse, long fieldMasterId){
		ContentProviderClient provider = getProvider();
		String where = String.format("%s ==? AND %s ==? ", "id", "field_id");
		// valueresponse is used as the option id. Returns "" when nothing matches or the query
		// fails. With several rows, the last one wins.
		String [] selectionArgs = {valueresponse , String.valueOf(fieldMasterId) };
		Cursor c = null;
		Option o = null;
		
		try {
			c = provider.query(URIBuilder.getInstance().createURI("AFLS_OPTIONS", null), OptionTable.getColumns(), where, selectionArgs, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		while(c!=null && c.moveToNext())
			o = creteOption(c);
		
		
		if(c!=null)
			c.close();
		
		if( o==null )
			return "";
		else
			return o.getValue();
	}
	
	/**Remueve todas las opciones de un campo mediante el id
	 * 
	 * @param fieldId
	 */
	public int removeOptionByFieldId(long fieldId){
		// Returns the number of rows deleted, or 0 on failure.
		int r = 0;
		String where = String.format("%s == ? ", "field_id");
		String [] selArgs = {String.valueOf(fieldId)};
		try {
			r = getProvider().delete(URIBuilder.getInstance().createURI("AFLS_OPTIONS", null), where, selArgs);
		} catch (RemoteException e) {		
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return r;
	}
}
