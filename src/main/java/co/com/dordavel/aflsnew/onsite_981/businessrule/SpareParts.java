/*
 * Stores the spare parts used on work orders through the same content provider and notifies
 * observers after inserts and bulk deletes. A lazily created singleton keeps one provider client
 * for its provider calls, while getTodaySpareParts opens the database directly to total today's
 * quantities per part name across work orders. sync replaces a work order's parts by deleting them
 * all and inserting the new list one by one, so observers fire once for the delete and once per
 * insert. Failures are printed and give 0, an empty list or partly filled objects.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.SparePartTable;
import co.com.dordavel.aflsnew.onsite_981.entity.SparePart;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

public class SpareParts extends Observable{

	private static final String LOG_TAG = "SPAREPART";
	private static SpareParts _instance = null;
	
	private SpareParts()
	{
		// No instances for this class
	}

	/**
	 * Get a single instance of this class
	 * 
	 * @return The unique instance of this class
	 */
	public static SpareParts getInstance()
	{
		if (_instance == null)
			_instance = new SpareParts();
		return _instance;
	}
	
	/**
	 * Maps each spare-part column to itself, for example spart_name to spart_name, so a projection
	 * passes through unchanged.
	 */
	private static HashMap<String, String> buildColumnMap(){
		HashMap <String,String> mapColumns = new HashMap<String, String>();
		String [] columns = SparePartTable.getColumns();
		for (String field : columns) {
			mapColumns.put(field, field);
		}
		return mapColumns;
	}

	/**
	 * spart_id comes from the entity, so the row keeps the caller's id; the value returned is
	 * parsed from the inserted row's URI, or 0 when no URI came back.
	 */
	public long add(SparePart sparePart) 
	{
		ContentValues values = new ContentValues();		
		values.put("spart_id", sparePart.getId());
		values.put("work_id", sparePart.getIdWorkOrder());
		values.put("spart_measure", sparePart.getMeasure());
		values.put("spart_quantity", sparePart.getQuantity());
		values.put("spart_name", sparePart.getName());
		values.put("spart_change", sparePart.getChange());
		
		Uri sparePartRow = null;
		try
		{
			sparePartRow = getProvider().insert(URIBuilder.getInstance().createURI("AFLS_SPAREPARTS", null), values);
			
		}catch (RemoteException e)
		{
			Log.d(LOG_TAG, "error al insertar un repuesto ");
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		long IdSparePart = (sparePartRow != null ? Long.valueOf(sparePartRow
				.getLastPathSegment()) : 0);
		// Observers get the work order id even when the insert failed.
		triggerObservers(sparePart.getIdWorkOrder());
		return IdSparePart;
	}

	/**
	 * Removes every part of the work order and notifies observers with no argument, unlike add,
	 * which passes the work order id.
	 */
	public int deleteAll(long idWorkOrder) 
	{
		String clause = String.format("%s == ?", "work_id");
		String[] clauseArgs = new String[]{String.valueOf(idWorkOrder)};
		int sparePartRows = 0;		
		try 
		{
			sparePartRows = getProvider().delete(URIBuilder.getInstance().createURI("AFLS_SPAREPARTS", null), clause, clauseArgs);
		}catch (RemoteException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		} 
		triggerObservers();
		return sparePartRows;
	}
	
	/**
	 * Acquired on the first getProvider call and reused by later provider calls.
	 */
	private ContentProviderClient _provider = null;

	private ContentProviderClient getProvider() {
		if (_provider == null)
			_provider = FieldServiceApplication
				.getContext()
				.getApplicationContext()
				.getContentResolver()
				.acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		return _provider;
	}
			
	public List<SparePart> list(long idWorkOrder) 
	{
		Cursor cursor = null;
		String[] clauseArgs = new String[]{String.valueOf(idWorkOrder)};
		List<SparePart> spearPartList = new LinkedList<SparePart>();
		Uri uri = URIBuilder.getInstance().createURI("AFLS_SPAREPARTS", null);
		
		try 
		{
			cursor = getProvider().query(uri, SparePartTable.getColumns(), "work_id==?", clauseArgs ,null);
		}	
		catch (RemoteException e) 
		{
			Log.d("TAG_REVIEWS", "Error al obtener los spareparts");
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		
		while(cursor != null && cursor.moveToNext()){
			spearPartList.add(createSparePart(cursor));
		}
		
		if(cursor != null)
			cursor.close();
		return spearPartList;
	}
	
	/**
	 * offset and limit reach the provider as the page and rows query parameters of the URI.
	 */
	public List<SparePart> list(long idWorkOrder, int offset, int limit) 
	{
		Cursor cursor = null;
		String[] clauseArgs = new String[]{String.valueOf(idWorkOrder)};
		List<SparePart> spearPartList = new LinkedList<SparePart>();
		Uri uri = URIBuilder.getInstance().createURI("AFLS_SPAREPARTS", null);
		
		uri = URIBuilder.getInstance().addClause(uri, "page", String.valueOf(offset));
		uri = URIBuilder.getInstance().addClause(uri, "rows", String.valueOf(limit));
		
		try 
		{
			cursor = getProvider().query(uri, SparePartTable.getColumns(), "work_id==?", clauseArgs ,null);
		}	
		catch (RemoteException e) 
		{
			Log.d("TAG_REVIEWS", "Error al obtener los spareparts");
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		
		while(cursor != null && cursor.moveToNext()){
			spearPartList.add(createSparePart(cursor));
		}
		
		if(cursor != null)
			cursor.close();
		return spearPartList;
	}
	
	/**
	 * No selection is passed, so the parts of every work order are returned.
	 */
	public List<SparePart> list() 
	{
		Cursor cursor = null;
		List<SparePart> spearPartList = new LinkedList<SparePart>();
		Uri uri = URIBuilder.getInstance().createURI("AFLS_SPAREPARTS", null);
		
		try 
		{
			cursor = getProvider().query(uri, SparePartTable.getColumns(), null ,null , null);
		}	
		catch (RemoteException e) 
		{
			Log.d("TAG_REVIEWS", "Error al obtener los spareparts");
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		
		while(cursor != null && cursor.moveToNext()){
			spearPartList.add(createSparePart(cursor));
		}
		
		if(cursor != null)
			cursor.close();
		return spearPartList;
	}
	
	public List<SparePart> getTodaySpareParts() 
	{
		
		List<SparePart> spearPartList = new LinkedList<SparePart>();
		
		// Start and end are today at 00:00:00 and 23:59:59 in the device's default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime( new Date() );
		cal.set( Calendar.HOUR_OF_DAY, 00 );
	    cal.set( Calendar.MINUTE, 00 );
	    cal.set( Calendar.SECOND, 00 );
	    Date startDate = cal.getTime();

	    cal.set( Calendar.HOUR_OF_DAY, 23 );
	    cal.set( Calendar.MINUTE, 59 );
	    cal.set( Calendar.SECOND, 59 );
	    Date endDate = cal.getTime();
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("AFLS_SPAREPARTS AS s, AFLS_WORKORDERS AS w");
		queryBuilder.setProjectionMap(buildColumnMap());
		Cursor cursor = null;
		DataBaseHelper dbHelper = null;
		try 
		{
			dbHelper = new DataBaseHelper();
			// Joins parts to work orders whose tentative start is at or after today's start and
			// whose tentative end is at or before today's end, comparing against the formatted
			// date strings, then sums quantity per spart_name; two such work orders using 2 and 3
			// of the same part give one row with quantity 5.
			cursor = dbHelper.getReadableDatabase().rawQuery(
					"SELECT spart_id,spart_name, sum(spart_quantity) as spart_quantity, spart_measure, spart_change" +
					" FROM AFLS_SPAREPARTS AS s, AFLS_WORKORDERS AS w WHERE w.work_id = s.work_id" +
					" AND w.work_tentative_attention_start_date" +
					" >= \"" + FieldServiceApplication.getDateFormat().format(startDate) + 
					"\" AND w.work_tentative_attention_end_date" +
					" <= \"" + FieldServiceApplication.getDateFormat().format(endDate) + 
					"\" GROUP BY spart_name",null);
		}	
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		
		while(cursor != null && cursor.moveToNext()){
			spearPartList.add(createSparePart(cursor));
		}
		
		if(cursor != null)
			cursor.close();
		// The directly opened helper is closed after reading, separately from the provider client.
		if(dbHelper != null)
			dbHelper.close();
		return spearPartList;
	}

	/**
	 * Deleting first means an empty list leaves the work order with no spare parts.
	 */
	public void sync(List<SparePart> newSpareParts, long idWorkOrder) 
	{
		deleteAll(idWorkOrder);
		
		for(SparePart sparePart : newSpareParts)
			add(sparePart);
		
		Log.d(LOG_TAG, "removiendo al observador ");
	}

	public void triggerObservers()
	{
		setChanged();
		this.notifyObservers();
	}

	public void triggerObservers(long idWorkOrder)
	{
		setChanged();
		this.notifyObservers(idWorkOrder);
	}

	/**
	 * Matches on spart_id and work_id and rewrites only name, measure and quantity; spart_change
	 * stays as stored and no observer is notified.
	 */
	public int update(SparePart sparePart) 
	{	
		String clause = String.format("%s == ? AND %s ==?", "spart_id", "work_id"); 
		String[] clauseArgs = new String[]{String.valueOf(sparePart.getId()), String.valueOf(sparePart.getIdWorkOrder())};
		int sparePartRows = 0;
		
		ContentValues values = new ContentValues();
		values.put("spart_name", sparePart.getName());
		values.put("spart_measure", sparePart.getMeasure());
		values.put("spart_quantity", sparePart.getQuantity());
		try {		
			sparePartRows = getProvider().update(
					URIBuilder.getInstance().createURI(
							"AFLS_SPAREPARTS", null), values,
					clause, clauseArgs);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sparePartRows;
	}

	/**
	 * Counts by fetching all matching rows and reading the cursor size; 0 when the query fails.
	 */
	public int count(long idWorkOrder) 
	{
		Cursor cursor = null;
		int count = 0;
		String[] clauseArgs = new String[]{String.valueOf(idWorkOrder)};
		Uri uri = URIBuilder.getInstance().createURI("AFLS_SPAREPARTS", null);
		try 
		{
			cursor = getProvider().query(uri, SparePartTable.getColumns(), "work_id== ?", clauseArgs ,null);
		}	
		catch (RemoteException e) 
		{
			Log.d("TAG_REVIEWS", "Error al obtener los spareparts");
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		if(cursor != null)
		{
			count = cursor.getCount();
			cursor.close();
		}	
		return count;
	}

	/**
	 * Reads only id, measure, name and quantity, so the work order id and spart_change stay unset;
	 * for getTodaySpareParts rows the quantity is the per-name sum, and on a read failure the
	 * partly filled object is still returned.
	 */
	private SparePart createSparePart(Cursor cursor) 
	{
		SparePart sparePart = new SparePart();
		
		try {
			String measure;
			String name;
			int quantity;
			Long id = DataBaseHelper.getLong(cursor, "spart_id");
			
			measure = DataBaseHelper.getString(cursor, "spart_measure");
			name = DataBaseHelper.getString(cursor, "spart_name");
			quantity=DataBaseHelper.getInt(cursor, "spart_quantity");
			
			sparePart.setId(id);
			sparePart.setMeasure(measure);
			sparePart.setName(name);
			sparePart.setQuantity(quantity);
			
			Log.d("SPAREPART", sparePart.toString());
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sparePart;
	}
}
