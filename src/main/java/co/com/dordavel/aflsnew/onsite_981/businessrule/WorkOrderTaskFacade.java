/*
 * Writes, updates, deletes and reads work order task rows through the content provider, getting a
 * fresh provider client for each call and releasing it when the call ends. Dates are written as
 * text using the application's shared date format, with an empty string for a missing date. When
 * rows are read back, only non-empty text is parsed into a date. Every lookup sorts by taskOrder
 * and builds tasks through createWorkOrderTask, and validateTaskOpen reuses getAllTaskByOrderId.
 * hasTask instead opens the SQLite database directly and counts rows.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.WorkOrderTaskTable;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderTask;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

/**
 * Clase encarda de almacenar toda la logica de negocio asociada con los elementos de tipo {@link WorkOrderTask}
 */
public class WorkOrderTaskFacade extends Observable {

	
	/**
	 * Constante de clase utilizada para los LOG
	 */
	private static final String LOG_TAG = "WorkOrderTaskFacade";
	
	/**
	 * Unica instancia del Singleton
	 */
	private static WorkOrderTaskFacade _instance;

	
	/*
	 * Constructores
	 */
		
	/**
	 * Constructor default
	 */
	private WorkOrderTaskFacade() {

	}

	/*
	 * Metodos de la clase
	 */
	
	/**
	 * Funcion encargada de obtener la unica instancia del Singleton
	 * @return Unica instancia de la clase
	 */
	public static WorkOrderTaskFacade getInstance(){
		// The instance is created on the first call, and every later call returns that same
		// object.
		if(_instance==null){
			_instance = new WorkOrderTaskFacade();
		}
		return _instance;
	}
	
	/**
	 * Funcion encargada de obtener un Proveedor de Contenido
	 * @return Proveedor de Contenido
	 */
	private ContentProviderClient getProvider() {
		// acquireContentProviderClient returns null when no provider matches the authority. The
		// callers that call the client inside a try turn the resulting NullPointerException into
		// their default result.
		ContentProviderClient provider = FieldServiceApplication.getContext().getApplicationContext()
				.getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		return provider;
	}	
	
	
	/**
	 * Copies each task field into ContentValues keyed by column name and inserts one row. Returns
	 * the id the provider puts at the end of the new row's URI, or 0 when the insert fails.
	 */
	public long addTasK(WorkOrderTask obj){
		Uri uri=null;
		ContentValues cv= new ContentValues();
		cv.put("task_id", obj.getTaskId());
		cv.put("taskOrder", obj.getOrder());
		cv.put("workOrderId", obj.getWorkOrderId());
		cv.put("taskAttendantId", obj.getTaskAttendantId());
		cv.put("description", obj.getDescription());
		cv.put("taskAttendantName", obj.getTaskAttendantName());		
		
		// A null date is stored as an empty string, and createWorkOrderTask treats empty text as
		// no date. Text written here must use the same format that createWorkOrderTask parses
		// with.
		if(obj.getTentativeAttentionStartDate()!=null){			
			cv.put("tentativeAttentionStartDate", FieldServiceApplication.getDateFormat().format(obj.getTentativeAttentionStartDate()));	
		}else{
			cv.put("tentativeAttentionStartDate", "");
		}
		
		if(obj.getAttentionEndDate()!=null){			
			cv.put("attentionEndDate", FieldServiceApplication.getDateFormat().format(obj.getAttentionEndDate()));		
		}else{
			cv.put("attentionEndDate", "");					
		}
		
		
		if(obj.getAttentionStartDate()!=null){						
			cv.put("attentionStartDate", FieldServiceApplication.getDateFormat().format(obj.getAttentionStartDate()));		
		}else{
			cv.put("attentionStartDate", "");							
		}
				

		// The client is acquired inside the try so that a failed acquisition is caught. The
		// finally block releases the client whether or not the insert succeeds.
		ContentProviderClient provider = null;
		try {
			provider = this.getProvider();
			uri = provider.insert(URIBuilder.getInstance().createURI("AFLS_WORKORDER_TASK", null), cv);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "error al insertar un WorkOrderTaskTable ");				
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(provider!=null){
				provider.release();
			}
		}
		
		
		// For example, an inserted URI ending in "/42" gives 42. If the insert failed, uri stays
		// null and the method returns 0.
		return uri != null ? Long.valueOf(uri.getLastPathSegment()) : 0;		
	}

	/**
	 * Deletes every task of one work order and returns the number of rows the provider reports, or
	 * 0 when an error is caught.
	 */
	public int removeTaskByWorkOrderId(long workOrderId) {
		int deletedRows = 0;
		String where = String.format("%s == ? ","workOrderId");
		String[] params= {  String.valueOf(workOrderId) };
		
		ContentProviderClient provider = null;
		try {
			provider = this.getProvider();
			deletedRows = provider.delete(URIBuilder.getInstance().createURI("AFLS_WORKORDER_TASK", null), where, params);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(provider!=null){
				provider.release();
			}
		}
		
		return deletedRows;
	}
	
/**
 * Funcion encargada de actualizar una tarea identificada por su id y el de su orden de trabajo
 * @param obj Tarea a actualizar
 */
	public void update(WorkOrderTask obj) {
		ContentValues values = new ContentValues();
		// The row is matched on both task_id and workOrderId. Neither of those columns is in the
		// values, so update never moves a task to another task id or order.
		String where = String.format("%s == ? AND %s == ? ","task_id", "workOrderId");
		String[] params= { String.valueOf(obj.getTaskId()),  String.valueOf(obj.getWorkOrderId()) };
		ContentProviderClient provider = null;
		
		try {			
			values.put("taskOrder", obj.getOrder());
			values.put("taskAttendantId", obj.getTaskAttendantId());
			values.put("description", obj.getDescription());
			values.put("taskAttendantName", obj.getTaskAttendantName());	
			
			if(obj.getTentativeAttentionStartDate()!=null){			
				values.put("tentativeAttentionStartDate", FieldServiceApplication.getDateFormat().format(obj.getTentativeAttentionStartDate()));	
			}else{
				values.put("tentativeAttentionStartDate", "");
			}
			
			if(obj.getAttentionEndDate()!=null){			
				values.put("attentionEndDate", FieldServiceApplication.getDateFormat().format(obj.getAttentionEndDate()));		
			}else{
				values.put("attentionEndDate", "");					
			}
			
			
			if(obj.getAttentionStartDate()!=null){						
				values.put("attentionStartDate", FieldServiceApplication.getDateFormat().format(obj.getAttentionStartDate()));		
			}else{
				values.put("attentionStartDate", "");							
			}
			
			
			// The row count returned by update is not kept, so a call that matches no row looks
			// the same to the caller as one that does.
			provider = this.getProvider();
			provider.update(URIBuilder.getInstance().createURI("AFLS_WORKORDER_TASK", null), values, where, params);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(provider!=null){
				provider.release();
			}
		}
				
	}
	
	/**
	 * Funcion encargada de obtener todas las tareas asociadas a un Orden de Trabajo
	 * @param orderId Id de la orden
	 * @return Lista de tareas solicitadas
	 */

	public List<WorkOrderTask> getAllTaskByOrderId(long orderId) {
		Cursor dataCursor = null;
		String query = "workOrderId == ?";
		String[] params = { String.valueOf(orderId) };
		// The client is acquired before the try, and the cursor is read after it. A failed query
		// leaves dataCursor null, the loop does not run, and an empty list is returned.
		ContentProviderClient provider = this.getProvider();
		List<WorkOrderTask> list = new LinkedList<WorkOrderTask>();
		try {
			// Sorting by taskOrder returns tasks in ascending task order.
			dataCursor = provider.query(URIBuilder.getInstance().createURI("AFLS_WORKORDER_TASK", null), WorkOrderTaskTable.getColumns(), query, params, "taskOrder");
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}	 
		while((dataCursor!=null) && (dataCursor.moveToNext())){
			 list.add(createWorkOrderTask(dataCursor));			 
		}
		if(dataCursor!=null){
			dataCursor.close();
		}
		if(provider!=null){
			provider.release();
		}
		return list;		
	}
	
	/**
	 * Funcion encargada de crear una tarea a partir de una respuesta del {@link ContentProvider}
	 * @param cursor Respuesta del {@link ContentProvider}
	 * @return Tarea
	 */
	private WorkOrderTask createWorkOrderTask(Cursor cursor) {
		// Every column is read by name through DataBaseHelper, so the projection from
		// WorkOrderTaskTable.getColumns() must include each name used here.
		WorkOrderTask response = new WorkOrderTask();
		response.setId(DataBaseHelper.getLong(cursor, "id"));
		response.setTaskId(DataBaseHelper.getLong(cursor, "task_id"));
		response.setWorkOrderId(DataBaseHelper.getLong(cursor, "workOrderId"));
		response.setTaskAttendantId(DataBaseHelper.getLong(cursor, "taskAttendantId"));
		response.setOrder(DataBaseHelper.getLong(cursor, "taskOrder"));
		response.setDescription(DataBaseHelper.getString(cursor, "description"));
		response.setTaskAttendantName(DataBaseHelper.getString(cursor, "taskAttendantName"));
		
		String tentativeAttentionDate=DataBaseHelper.getString(cursor, "tentativeAttentionStartDate");
		
		// A date that cannot be parsed is only logged and the field stays null, so a malformed
		// stored value reads the same as a missing date.
		if(tentativeAttentionDate!=null&&(tentativeAttentionDate.length()>0)){
			try{
				response.setTentativeAttentionStartDate(FieldServiceApplication.getDateFormat().parse(tentativeAttentionDate));
			}catch(ParseException ex){
				Log.d(LOG_TAG, "No fue posible convertir la fecha tentatica de atencion de la tarea "+response.getTaskId()+ "para la orden "+response.getWorkOrderId());
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
		
		
		String attentionStartDate=DataBaseHelper.getString(cursor, "attentionStartDate");
		
		if(attentionStartDate!=null&&(attentionStartDate.length()>0)){
			try{
		 		response.setAttentionStartDate(FieldServiceApplication.getDateFormat().parse(attentionStartDate));		 		
			}catch(ParseException ex){
				Log.d(LOG_TAG, "No fue posible convertir la fecha de inicio de atencion de la tarea "+response.getTaskId()+ "para la orden "+response.getWorkOrderId());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		String attentionEndDate=DataBaseHelper.getString(cursor, "attentionEndDate");
		
		if(attentionEndDate!=null&&(attentionEndDate.length()>0)){
			try{
				response.setAttentionEndDate(FieldServiceApplication.getDateFormat().parse(attentionEndDate));
			}catch(ParseException ex){
				Log.d(LOG_TAG, "No fue posible convertir la fecha que finalizo la atencion de la tarea "+response.getTaskId()+ "para la orden "+response.getWorkOrderId());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		

		
		
		return response;
	}
	
	public boolean validateAttendant(long workOrderId, long attendantId) {
		// Matches tasks of the given order that are assigned to the given attendant. The method
		// returns true when at least one such row exists.
		String query = String.format("%s == ? AND %s == ? ",    "workOrderId", "taskAttendantId");
		String[] params = { String.valueOf(workOrderId), String.valueOf(attendantId) };
		Cursor dataCursor = null;
		ContentProviderClient provider = this.getProvider();
		List<WorkOrderTask> list = new LinkedList<WorkOrderTask>();
		
		try {
			dataCursor = provider.query(URIBuilder.getInstance().createURI("AFLS_WORKORDER_TASK", null), WorkOrderTaskTable.getColumns(), query, params, "taskOrder");
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
			 
		while((dataCursor!=null) && (dataCursor.moveToNext())){
			 list.add(createWorkOrderTask(dataCursor));			 
		}
		
		if(dataCursor!=null){
			dataCursor.close();
		}
	
		if(provider!=null){
			provider.release();
		}
		// Every matching row is turned into a full task, but only whether the list is empty is
		// used.
		if(list.size()>0){
			return true;
		}else{
			return false;
		}
		
	}


	/**
	 * Funcion encargada de buscar una tarea de una orden de trabajo
	 * @param workOrderId Id de la orden
	 * @param taskId Id de la tarea
	 * @return Primera tarea encontrada, nulo si no existe
	 */
	public WorkOrderTask findByWorkOrderIdAndTaskId(long workOrderId, long taskId) {
		// Because results are sorted by taskOrder, the task with the lowest order is returned
		// first when several rows share the same work order and task id.
		String query = String.format("%s == ? AND %s == ? ",  "workOrderId"  , "task_id");
		String[] params = { String.valueOf(workOrderId), String.valueOf(taskId)  };
		Cursor dataCursor = null;
		WorkOrderTask response  = null;
		ContentProviderClient provider = this.getProvider();
		List<WorkOrderTask> list = new LinkedList<WorkOrderTask>();
		
		try {
			dataCursor = provider.query(URIBuilder.getInstance().createURI("AFLS_WORKORDER_TASK", null), WorkOrderTaskTable.getColumns(), query, params, "taskOrder");
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		while((dataCursor!=null) && (dataCursor.moveToNext())){
			 list.add(createWorkOrderTask(dataCursor));			 
		}
		
		if(dataCursor!=null){
			dataCursor.close();
		}
	
		if(provider!=null){
			provider.release();
		}
		// The method returns null both when no row matches and when the query fails.
		if(list.size()>0){
			response = list.get(0);
		}
	 	
		return response;
	}
		
	
	/**
	 * Returns true as soon as a task of the order has no attention end date. For an order with no
	 * tasks it returns false. For example, tasks whose end dates are [set, null] return true on
	 * the second task.
	 */
	public boolean validateTaskOpen(long workOrderId) {		
		
		List<WorkOrderTask> list= getAllTaskByOrderId(workOrderId);
		
		WorkOrderTask obj;
		for (Iterator<WorkOrderTask> iterator = list.iterator(); iterator.hasNext();) {
			obj = iterator.next();
			// This check also counts a stored end date that could not be parsed, because
			// createWorkOrderTask leaves such a date null.
			if(obj.getAttentionEndDate()==null){
				return true;
			}
		}	
		return false;
	}


	public boolean hasTask(long workOrderId) {
		boolean hasTasks = false;
		int count = 0;
		// Unlike the other methods, this one reads the SQLite database directly through
		// DataBaseHelper instead of going through the content provider.
		SQLiteDatabase db = new DataBaseHelper().getReadableDatabase();
		// workOrderId is a long, so it is joined in as plain digits. For example, 15 gives "...
		// WHERE workOrderId = 15". COUNT always returns exactly one row.
		Cursor c = db.rawQuery(" SELECT COUNT(id) FROM AFLS_WORKORDER_TASK WHERE workOrderId = " + workOrderId, null);

		// The loop runs once over the single aggregate row, so count keeps the number of tasks,
		// and 0 means the order has none.
		while (c != null && c.moveToNext()) {
			count = c.getInt(0);
		}
		
		if (c != null)c.close();
		// The method closes the database it opened before returning, so no database handle stays
		// open after the call.
		db.close();
		if(count > 0){
			hasTasks = true;
		}
		
		return hasTasks;
	}
	
}
