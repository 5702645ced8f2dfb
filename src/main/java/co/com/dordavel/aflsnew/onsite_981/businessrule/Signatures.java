/*
 * Keeps signature file records for work orders in a content provider table and tells observers
 * when a work order's signatures change. A lazily created singleton holds one provider client that
 * every provider call reuses. add first looks for a row with the same work order and file name and
 * inserts only when none exists, optionally marking the work order as changed and pending sync.
 * delete removes every signature row of the work order, marks it for sync and removes this
 * signature's file on disk. Provider failures are logged and turned into 0, null, false or empty
 * results instead of being thrown.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.SignatureTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Signature;
import co.com.dordavel.aflsnew.onsite_981.log.EventLogger;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Clase que provee de la lógica encargada de manipular i/o almacenar en la base
 * de datos el listado de Signatures
 * 
 */
public class Signatures extends Observable
{
	private static final String LOG_TAG = Signatures.class.getSimpleName();

	/**
	 * Set on the first getInstance call; observers added through setObserver live on this one
	 * instance.
	 */
	private static Signatures _instance = null;

	/**
	 * Shared provider client, acquired on first use by getProvider and kept for the life of the
	 * singleton.
	 */
	private ContentProviderClient _provider = null;
	
	/**
	 * Constructor vacio
	 */
	private Signatures()
	{
		// No instances
	}
	
	/**
	 * Retorna una instancia de la clase
	 */
	public static Signatures getInstance()
	{
		if (_instance == null)
			_instance = new Signatures();
		return _instance;
	}
	
	/**
	 * Same result as add: the id is 0 when a matching row already exists or the insert did not
	 * return a URI.
	 */
	public long saveSignature(Signature signature, boolean setSyncWO) {
		return add(signature, setSyncWO);
	}

	/**
	 * Inserta la firma si no existe en la base de datos y retorna el id del
	 * registro insertado (0 si no se inserto)
	 * 
	 */
	public long add(Signature signature, boolean setSyncWO) throws IllegalArgumentException
	{
		// A duplicate means a row with the same work order id and upload file name; in that case
		// nothing is inserted, no observer fires and 0 is returned.
		boolean isFileExistInBD = isFileExistInBD(signature);
		long idLastSegment = 0;
		if(!isFileExistInBD)
		{
			Log.d("No existe en bd", signature.getFileUploadName());
			try 
			{
				ContentValues values = new ContentValues();
				values.put("signature_id_wo", signature.getIdWorkOrder());
				values.put("signature_extension", signature.getExtension());
				values.put("signature_file_path", signature.getPath());
				values.put("signature_file_size", signature.getFileSize());
				values.put("signature_file_name", signature.getFileUploadName());
				values.put("signature_sync", signature.getSync());
				
				// Long.valueOf parses the last path segment of the returned URI as the new row id,
				// so a URI ending in /42 yields 42.
				Uri inserterRegister = getProvider().insert(URIBuilder.getInstance().createURI("AFLS_SIGNATURE", null), values);
				
				if(inserterRegister != null){
					Log.d(LOG_TAG, "Save Signature");
					idLastSegment = Long.valueOf(inserterRegister.getLastPathSegment());
					// Only with setSyncWO are content-resolver listeners on the signature URI
					// notified and the work order flagged as changed and pending sync; without it
					// the row is saved and only the observer call below follows.
					if(setSyncWO)
					{
						FieldServiceApplication.getAppContext().getContentResolver().notifyChange(URIBuilder.getInstance().createURI("AFLS_SIGNATURE", null), null);
						WorkOrders.getInstance().updateChangeDate(signature.getIdWorkOrder());
						WorkOrders.getInstance().setToSync(signature.getIdWorkOrder());						
					}
				}
			} catch (RemoteException e) {
				EventLogger.logError(Attachments.class.getSimpleName(),
						"public long add(Attachment attachment, boolean setSyncWO)",
						LOG_TAG, e);
			} 
			catch (Exception e) 
			{
				EventLogger.logError(Attachments.class.getSimpleName(),
						"public long add(Attachment attachment, boolean setSyncWO)",
						LOG_TAG, e);
			} 
			// Observers receive the work order id after any insert attempt, including one that
			// ended in an exception, but never for a duplicate.
			triggerObservers(signature.getIdWorkOrder());
		}
		return idLastSegment;
	}
	
	/**
	 * setChanged must come first, otherwise Observable skips the notification; the id reaches
	 * observers boxed as a Long.
	 */
	public void triggerObservers(long idWorkOrder)
	{
		setChanged();
		this.notifyObservers(idWorkOrder);
	}

	
	/**
	 * Metodo para preguntarle a la bd si un archivo existe
	 * 
	 */
	public boolean isFileExistInBD(Signature signature)
	{
		// Both values are bound as strings; concatenation turns a null file name into the text
		// "null".
		String[] args = new String[]{signature.getIdWorkOrder()+"", signature.getFileUploadName() + ""};
		boolean isExist = false;
		Cursor cursor = null;
		Uri uri = URIBuilder.getInstance().createURI("AFLS_SIGNATURE", null);
		try {
		   cursor =  getProvider().query(uri, SignatureTable.getColumns(), "signature_id_wo==? AND signature_file_name==?", args, null);
		} catch (RemoteException e) {
			EventLogger.logError(Attachments.class.getSimpleName(),
					"isFileExistInBD(Signature signature)",
					LOG_TAG, e);
		} 
		catch (Exception e) 
		{
			EventLogger.logError(Attachments.class.getSimpleName(),
					"isFileExistInBD(Signature signature)",
					LOG_TAG, e);
		} 
		
		// Any row that createSignature can map counts as existing; when no cursor was obtained the
		// result stays false.
		while(cursor != null && cursor.moveToNext()){
			if(createSignature(cursor) != null)
				isExist = true;
		}
		if (cursor != null)
			cursor.close();
		return isExist;
	}
	
	/**
	 * A client is acquired once and reused by later calls. It may be null, and the callers' catch blocks absorb
	 * the resulting exception.
	 */
	private synchronized ContentProviderClient getProvider() {
		// synchronized keeps two threads from each acquiring a client on the first call.
		if (_provider == null)
			_provider = FieldServiceApplication.getContext().getApplicationContext()
					.getContentResolver()
					.acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		return _provider;
	}

	/**
	 * Método encargado de la lógica para crear una Signature a partir del cursor
	 * 
	 */
	private Signature createSignature(Cursor cursor) 
	{
		// A failure reading any column is logged and gives null instead of a partly filled
		// Signature.
		Signature signature = new Signature();
		try 
		{
			Long idSignature = DataBaseHelper.getLong(cursor, "signature_id");
			String extension = DataBaseHelper.getString(cursor, "signature_extension");
			String path = DataBaseHelper.getString(cursor, "signature_file_path");			
			String nameFile = DataBaseHelper.getString(cursor, "signature_file_name");
			long fileSize = DataBaseHelper.getLong(cursor, "signature_file_size");
			long selectedWO = DataBaseHelper.getLong(cursor, "signature_id_wo");
			int sync = DataBaseHelper.getInt(cursor, "signature_sync");
			
			signature.setId(idSignature);
			signature.setExtension(extension);
			signature.setPath(path);
			signature.setFileUploadName(nameFile);
			signature.setIdWorkOrder(selectedWO);
			signature.setFileSize(fileSize);
			signature.setSync(sync);
		} 
		catch (Exception e) 
		{
			EventLogger.logError(Attachments.class.getSimpleName(),
					"Signature createAttachment(Cursor cursor)",
					LOG_TAG, e);
			return null;
		} 
		return signature;
	}

	public Signature get(String nameSignature, long idWorkOrder) {
		// Matches on file name and work order; when several rows match, the loop keeps the last
		// one read.
		String clause = String.format("%s == ? AND %s ==?", "signature_file_name", "signature_id_wo");
		String[] clauseArgs = new String[]{String.valueOf(nameSignature), String.valueOf(idWorkOrder)};
		Cursor cursor = null;
		Uri uri = URIBuilder.getInstance().createURI("AFLS_SIGNATURE", null);
		Signature signature = null;
		try {
			cursor =  getProvider().query(uri, SignatureTable.getColumns(), clause, clauseArgs, null);
		} catch (RemoteException e) {
			EventLogger.logError(Attachments.class.getSimpleName(),
					"Signature get(String nameSignature, long idWorkOrder)",
					LOG_TAG, e);
		} 
		catch (Exception e) 
		{
			EventLogger.logError(Attachments.class.getSimpleName(),
					"Signature get(String nameSignature, long idWorkOrder)",
					LOG_TAG, e);
		} 
		
		while(cursor != null && cursor.moveToNext()){
			signature = createSignature(cursor);
		}
		if (cursor != null)
			cursor.close();
		return signature;
	}

	public int update(Signature signature) 
	{
		// Rows are matched on both signature id and work order id, so changing a signature's work
		// order before calling this matches nothing and returns 0.
		String clause = String.format("%s == ? AND %s ==?", "signature_id", "signature_id_wo"); 
		String[] clauseArgs = new String[]{String.valueOf(signature.getId()), String.valueOf(signature.getIdWorkOrder())};
		int result = 0;
		
		ContentValues values = new ContentValues();
		values.put("signature_id_wo", signature.getIdWorkOrder());
		values.put("signature_extension", signature.getExtension());
		values.put("signature_file_path", signature.getPath());
		values.put("signature_file_size", signature.getFileSize());
		values.put("signature_file_name", signature.getFileUploadName());
		values.put("signature_sync", signature.getSync());
		
		try 
		{		
			// Unlike add, this neither notifies observers nor flags the work order for sync.
			result = getProvider().update(URIBuilder.getInstance().createURI("AFLS_SIGNATURE", null), values, clause, clauseArgs);
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 

		return result;
	}

	public int delete(Signature signature) 
	{	
		int countRows = 0;
		try
		{
			// The selection uses only the work order id, so every signature row of that work order
			// is deleted, while only this signature's file is removed from disk.
			String[] args = new String[] { signature.getIdWorkOrder() + "" };
			Uri uri = URIBuilder.getInstance().createURI("AFLS_SIGNATURE", null);
			countRows = getProvider().delete(uri, "signature_id_wo == ?", args);
			Log.d("countRows", ""+countRows);
			WorkOrders.getInstance().updateChangeDate(signature.getIdWorkOrder());
			WorkOrders.getInstance().setToSync(signature.getIdWorkOrder());
			FieldServiceApplication.getAppContext().getContentResolver().notifyChange(URIBuilder.getInstance().createURI("AFLS_SIGNATURE", null), null);
			// Runs last, so an exception from the provider or the work order calls skips the file
			// removal; observers are still notified below.
			deleteFile(signature);
		}catch(Exception e)
		{
			EventLogger.logError(Attachments.class.getSimpleName(), "delete(Signature id)",LOG_TAG, e);
		}
		triggerObservers(signature.getIdWorkOrder());
		return countRows;
	}

	public boolean deleteFile(Signature signature) 
	{		
		// true means the file existed when checked; the result of File.delete itself is not looked
		// at.
		File fdelete = new File(signature.getPath());
		boolean isDeleteFileBoolean = false;
		if (fdelete.exists()) 
		{
			Log.d("Borrando archivo", "delete");
			fdelete.delete();
			isDeleteFileBoolean = true;
		}
		return isDeleteFileBoolean;
	}

	public List<Signature> listUnSynced() 
	{
		// Unsynced rows are those whose signature_sync equals 0.
		String[] args = new String[]{"0"};
		List<Signature> signatures = new LinkedList<Signature>();
		Cursor cursor = null;
		Uri uri = URIBuilder.getInstance().createURI("AFLS_SIGNATURE", null);
		try
		{
			cursor =  getProvider().query(uri, SignatureTable.getColumns(), "signature_sync==?", args, null);
		} 
		catch (RemoteException e) 
		{
			Log.d(LOG_TAG, "Error al obtener los registros de archivos abjuntos");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		while(cursor != null && cursor.moveToNext()){
			// A row that fails to map adds null to the list.
			signatures.add(createSignature(cursor));
		}
		if (cursor != null)
			cursor.close();
		return signatures;
	}
	
	public void setObserver(Observer observer){
		Signatures.getInstance().addObserver(observer);
	}
}
