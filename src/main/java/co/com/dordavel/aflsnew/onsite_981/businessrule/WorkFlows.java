package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.WorkFlowTable;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkFlow;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.Observable;

/**
 * Clase en la cual se tiene todas las operaciones associadas a los elementos de tipo {@link WorkFlow} utilizados por la aplicacion
 */
public class WorkFlows extends Observable {

	/*
	 * Atributos
	 */
	
	/**
	 * Constante de clase utilizada para los LOG
	 */
	private static final String LOG_TAG = "WorkFlows";

	/**
	 * Unica instancia del singleton
	 */
	private static WorkFlows _instance;

	
	/*
	 * Constructor
	 */
		
	/**
	 * Construcor default de la clase
	 */
	private WorkFlows() {

	}

	/*
	 * Metodos de la clase
	 */
	
	/**
	 * Funcion encargada de obtener la unica instancia del singleton
	 * @return Unica instancia de la clase
	 */
	public static WorkFlows getInstance(){
		// Created on the first call; every later call returns the same instance.
		if(_instance==null){
			_instance = new WorkFlows();
		}
		return _instance;
	}
	
	/**
	 * Funcion encargada de almacenar la informacion. 
	 * @param workflow Elemento a guardar
	 * @return Indice generado por la BD de los datos almacenados, cero si no se pudo 
	 */
	public long add(WorkFlow workflow){
		Uri uri=null;
		ContentProviderClient provider = null;
		ContentValues cv= new ContentValues();
		// workflow_id comes from the entity, not from the generated row id, and it is the key that
		// update and findByIdWorkFlow match on.
		cv.put("workflow_id", workflow.getWorkFlowId());
		cv.put("project_id", workflow.getProjectId());					
		cv.put("model_id", workflow.getModelId());			
		cv.put("display_name", workflow.getDisplayName());
		

		try {
			provider = this.getProvider();
			uri = provider.insert(URIBuilder.getInstance().createURI("AFLS_WORKFLOW", null), cv);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "error al insertar un WorkFlow ");				
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(provider!=null)provider.release();
		}
		
		
		// The last path segment of the returned URI is read as the generated row id; 0 when the
		// insert threw or returned null.
		return uri != null ? Long.valueOf(uri.getLastPathSegment()) : 0;
	}
	
	/**
	 * Funcion encargada de actualizar el elemento correspondiente a la BD
	 * @param workFlow Elemento a actualizar
	 * @return Cantidad de registros actualizados, -1 si no se pudo actualizar
	 */

	public int update(WorkFlow workFlow) {
		
		// -1 remains only when the provider call throws; 0 means that no row has this workflow_id.
		int elementChanged = -1;		
		
		String workFlowIdWhere = String.format("%s == ?","workflow_id");


		String[] params= { String.valueOf(workFlow.getWorkFlowId())  };				
		ContentValues values = new ContentValues();
		ContentProviderClient provider = null;
		
		
		try{		
			// workflow_id is not put in values, so the key column is never changed; only these
			// three fields are rewritten.
			values.put("display_name", workFlow.getDisplayName());
			values.put("model_id", workFlow.getModelId());
			values.put("project_id", workFlow.getProjectId());
			provider = this.getProvider();
			elementChanged=provider
					.update(URIBuilder.getInstance().createURI("AFLS_WORKFLOW", null), values, workFlowIdWhere, params);					
		}catch(RemoteException ex){
			ex.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(provider!=null)provider.release();
		}

		
		return elementChanged;						
	}
	
	
	/**
	 * Funcion encargada de obtener un registro de la base de datos con el ID suministrado por parametros
	 * @param workFlowId  identificador del elemento que se quiere dado  
	 * @return Elemento almacenado en la BD con el identificador proporcionado, nulo si no se encontro ninguno
	 */

	public WorkFlow findByIdWorkFlow(long workFlowId) {
		String query = "workflow_id == ?";
		String[] params = { String.valueOf(workFlowId) };
		Cursor dataCursor = null;
		WorkFlow workFlow=null;
		ContentProviderClient provider = this.getProvider();
		try {
			// If the query throws, dataCursor stays null and the method returns null.
			dataCursor = provider.query(URIBuilder.getInstance().createURI("AFLS_WORKFLOW", null), WorkFlowTable.getColumns(), query, params, null);
			 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
			 
		// If several rows share the workflow_id, each one overwrites the last, so the last row
		// read is returned; null when none match.
		while((dataCursor!=null) && (dataCursor.moveToNext())){
			 workFlow=createWorkFlow(dataCursor);
			 
		}
			
		if(dataCursor!=null)dataCursor.close();
		if(provider!=null)provider.release();
			
		
			
		return workFlow;			
	}
	
	/**
	 * Funcion encargada de proveer un elemento WorkFlow
	 * @param cursor SQL Cursor con los datos obtenidos de la consulta realizada a la BD
	 * @return Objeto con la informacion solicitada
	 */
	private WorkFlow createWorkFlow(Cursor cursor) {
		// Column names must match those requested through WorkFlowTable.getColumns() in the query.
		WorkFlow response = new WorkFlow();
		response.setWorkFlowId(DataBaseHelper.getLong(cursor, "workflow_id"));
		response.setProjectId(DataBaseHelper.getLong(cursor, "project_id"));
		response.setModelId(DataBaseHelper.getLong(cursor, "model_id"));
		response.setDisplayName(DataBaseHelper.getString(cursor, "display_name"));
		return response;
	}
	
	/**
	 * Funcion encargada de obtener un Proveedor de Contenido
	 * @return Proveedor de Contenido
	 */
	private ContentProviderClient getProvider() {
		ContentProviderClient provider = FieldServiceApplication.getContext().getApplicationContext()
				.getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		return provider;
	}
	
	/**
	 * Se encarga de notificar a los observadores que ha habido un cambio en la información.
	 */
	public void triggerObservers() {
		// Observable only notifies after setChanged, so this call must come first.
		this.setChanged();
		this.notifyObservers();
	}
	
	/**
	 * Metodo encargado de notificar de un cambio en la información workflow.
	 * @param workflowChangedID Identificador del workflow cambiada.
	 */
	public void triggerObservers(long workflowChangedID) {
		this.setChanged();
		// The id is boxed to a Long and passed to each observer as the update argument.
		this.notifyObservers(workflowChangedID);
	}
}
