package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkFlowService;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;

import java.util.Observable;

/**
 * Clase en la cual se tiene todas las operaciones associadas a los elementos de tipo {@link WorkFlowService} utilizados por la aplicacion
 */
public class WorkFlowServices extends Observable {

	/*
	 * Atributos
	 */
	
	/**
	 * Constante de clase utilizada para los LOG
	 */
	private static final String LOG_TAG = "WorkFlowServices";

	/**
	 * Unica instancia del singleton
	 */
	private static WorkFlowServices _instance;

	
	/*
	 * Constructor
	 */
		
	/**
	 *  Constructor default
	 */
	private WorkFlowServices() {

	}

	/*
	 * Metodos de la clase
	 */
	
	/**
	 * Funcion encargada de obtener la unica instancia del singleton
	 * @return Unica instancia de la clase
	 */
	public static WorkFlowServices getInstance(){
		// Created on the first call; every later call returns the same instance.
		if(_instance==null){
			_instance = new WorkFlowServices();
		}
		return _instance;
	}
	
	/**
	 * Funcion encargada de almacenar la informacion. 
	 * @param workflowservice Elemento a guardar
	 * @return Indice generado por la BD de los datos almacenados, cero si no se pudo 
	 */
	public long add(WorkFlowService workflowservice){
		Uri uri=null;
		ContentValues cv= new ContentValues();
		cv.put("service_id", workflowservice.getServiceId());
		cv.put("workflow_id", workflowservice.getWorkFlowId());	
		ContentProviderClient provider = null;
		try {
			// Any exception from the insert is only printed and leaves uri null, so callers see 0
			// instead of an error.
			provider = this.getProvider();
			uri = provider.insert(URIBuilder.getInstance().createURI("AFLS_WORKFLOW_SERVICE", null), cv);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "error al insertar un WorkFlowService ");				
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		} finally {
			if (provider != null) {
				provider.release();
			}
		}
		
		
		// The provider returns the new row's URI, and its last path segment is read as the
		// generated row id; a null URI gives 0.
		return uri != null ? Long.valueOf(uri.getLastPathSegment()) : 0;
	}
	
	/**
	 * Funcion encargada de eliminar todos los servicios asociados con un workFlow
	 * @param workFlowId Id del elemento
	 * @return Cantidad de datos eliminados
	 */


	public int deleteAll(long workFlowId) {
		// Matches every row with this workflow_id, so all services linked to the workflow are
		// removed at once.
		String where= String.format("%s == ?","workflow_id");
		String[] params= {String.valueOf(workFlowId)};
		int deletedRows = 0;
		ContentProviderClient provider = null;
		try {						
			// Stays 0 when no row matches or when the provider throws RemoteException.
			provider = this.getProvider();
			deletedRows = provider.delete(URIBuilder.getInstance().createURI("AFLS_WORKFLOW_SERVICE", null), where, params);			
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			if (provider != null) {
				provider.release();
			}
		}
		Log.d("WorkFlowServiceDelete", String.valueOf(deletedRows));
		return deletedRows; 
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
	 * Método encargado de notificar de un cambio en la información de la tabla de WorkFlowServices.
	 */
	public void triggerObservers() {
		// Observable only notifies after setChanged, so this call must come first.
		this.setChanged();
		this.notifyObservers();
	}
	
	/**
	 * Metodo encargado de notificar de un cambio en la información de la tabla de WorkFlowServices.
	 * @param idChangued   Identificador del servicio cambiado.
	 */
	public void triggerObservers(long idChangued) {
		this.setChanged();
		// The id is boxed to a Long and passed to each observer as the update argument.
		this.notifyObservers(idChangued);
	}
	
}
