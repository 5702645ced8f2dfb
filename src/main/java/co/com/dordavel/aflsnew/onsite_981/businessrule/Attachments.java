/*
 * Stores, looks up and removes file attachments of work orders as rows reached through one cached
 * content provider client, and keeps the owning work order and any registered observers informed.
 * Inserts and deletes by local id stamp the work order's change date, flag it for synchronization
 * and notify the content resolver; deleteAttachment also writes a review, relation and change
 * record for the removal. A row's sync column drives uploading: syncFiles reads rows with value 0
 * on a background thread, stores the in-progress state and passes each one to FileRequest. Every
 * read turns cursor rows into Attachment objects through createAttachment. The single instance
 * holds the provider client and the FileRequest that all callers and the upload thread share.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.constant.AttachmentStateEnum;
import co.com.dordavel.aflsnew.onsite_981.database.AttachmentsTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;
import co.com.dordavel.aflsnew.onsite_981.entity.Change;
import co.com.dordavel.aflsnew.onsite_981.entity.Relation;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.log.EventLogger;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;
import co.com.dordavel.aflsnew.onsite_981.remote.filerequest.FileRequest;

import java.io.File;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

/**
 * Observers are notified with a work order id, autoboxed to Long, or with no argument after
 * deleteAll, so they must handle both cases.
 */
public class Attachments extends Observable {

	private static final String LOG_TAG = "ATTACHMENTS";
	/**
	 * Created lazily by getInstance and then shared by every caller, including the upload thread
	 * started in syncFiles.
	 */
	private static Attachments _instance;
	/**
	 * Created in the constructor; syncFiles creates it again if it is ever null before uploading.
	 */
	private FileRequest fileRequest;

	private Attachments() {
		fileRequest = new FileRequest();
	}

	public static Attachments getInstance() {
		if (_instance == null) {
			_instance = new Attachments();
		}
		return _instance;
	}

	/**
	 * Calls add with setSyncWO true, so a new row also marks its work order as changed and pending
	 * sync; returns the new local row id, or 0 when a matching row already existed or the insert
	 * failed.
	 */
	public long saveAttachment(Attachment attachment) {
		return add(attachment, true);
	}

	/**
	 * The removal is recorded in steps that each need the id from the step before: the review id
	 * goes into the relation, and the relation id goes into the change. These records are written
	 * even when delete removed no row, and the returned count comes only from that delete.
	 */
	public int deleteAttachment(Attachment attachment) {
		int deleted = delete(attachment.getId(), attachment.getWoId());
		Review review = Reviews.getInstance().add("", attachment.getWoId(),0);
		Relation relation = new Relation();
		relation.setObjectType("WorkOrder");
		relation.setReviID(review.getId());
		relation.setAttribute("Attachment");
		relation.setOperation("Deleted");

		long relationId = new Relations().add(relation);

		Change change = new Change();
		change.setChangeType("Relation");
		change.setAttribute("Attachment");
		change.setNewValue(attachment.getFileName());
		change.setOldValue("");
		change.setRelaId(relationId);

		new Changes().save(change);

		return deleted;
	}

	/**
	 * Método para salvar información
	 * @param attachment
	 * @param setSyncWO
	 * @return
	 * @throws IllegalArgumentException
	 */
	public long add(Attachment attachment, boolean setSyncWO)
			throws IllegalArgumentException {

		long id = 0;
		// A row with the same work order id and file name is never inserted twice; for such a
		// match only the server id is refreshed in the else branch, and 0 is returned.
		if (!isFileExistInBD(attachment)) {//saber si un archivo existe con un nombre y id de work order
			Log.d("No existe en bd", attachment.getFileName());
			try {

				ContentValues values = new ContentValues();
				values.put("attachment_id_server",
						attachment.getIdServer());
				values.put("attachment_id_wo", attachment.getWoId());
				values.put("attachment_type",
						attachment.getMimeType());
				values.put("attachment_extension",
						attachment.getExtension());
				values.put("attachment_description",
						attachment.getDescription());
				values.put("attachment_file_path",
						attachment.getPath());
				values.put("attachment_file_size",
						attachment.getFileSize());
				values.put("attachment_file_name",
						attachment.getFileName());
				// The date is stored as text in the application's date format, and
				// createAttachment parses it back with that same format.
				values.put("attachment_creation_date",
						FieldServiceApplication.getDateFormat().format(
								attachment.getCreationDate()));

				values.put("attachment_latitude", attachment.getLatitude());
				values.put("attachment_longitude", attachment.getLongitude());
				values.put("attachment_address", attachment.getAddress());
				values.put("attachment_sync", attachment.getSynchronize());

				// The provider returns the URI of the new row, and its last path segment is the
				// local id, so a URI ending in "/42" gives id 42.
				Uri uri = getProvider().insert(URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null), values);

				if (uri != null) {
					id = Long.valueOf(uri.getLastPathSegment());
					// With setSyncWO false the resolver is not notified and the work order keeps
					// its change date and sync state, so the caller is responsible for those.
					if (setSyncWO) {
						FieldServiceApplication
								.getAppContext()
								.getContentResolver()
								.notifyChange(
										URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null),
										null);
						WorkOrders.getInstance().updateChangeDate(
								attachment.getWoId());
						// Change el estado del working order como un changed
						// working order.
						WorkOrders.getInstance().setToSync(attachment.getWoId());
					}
				}

			} catch (RemoteException e) {
				// Failures are logged and swallowed, so the caller sees id 0 and no exception.
				EventLogger.logError(
						Attachments.class.getSimpleName(),
						"public long add(Attachment attachment, boolean setSyncWO)",
						LOG_TAG, e);
			} catch (Exception e) {
				EventLogger.logError(
						Attachments.class.getSimpleName(),
						"public long add(Attachment attachment, boolean setSyncWO)",
						LOG_TAG, e);

			}

			// Observers receive the work order id whether the insert worked or not, but only on
			// the insert branch, not when an existing row was matched.
			triggerObservers(attachment.getWoId());
		} else {
			// Writes the incoming server id onto every row that has the same file name and work
			// order id.
			setIdServer(attachment);
		}
		return id;
	}

	/**
	 * Método para eliminar informacion
	 * @param id
	 * @param idWorkOrder
	 * @return
	 */
	public int delete(long id, long idWorkOrder) {
		// The row is read before it is deleted because the work order to mark comes from the
		// stored row, not from the parameter. The delete itself matches on the local id alone. If
		// no row matches, getLocal returns null and the work order calls throw; the catch logs
		// that, so nothing is marked and the resolver is not told.
		int deleted = 0;
		try {
			Attachment attachment = getLocal(id, idWorkOrder);
			String where = "attachment_id == ?";
			String args[] = {Long.toString(id)};
			Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
			deleted = getProvider().delete(uri, where, args);
			WorkOrders.getInstance().updateChangeDate(attachment.getWoId());
			// Change el estado del working order como un changed working order.
			WorkOrders.getInstance().setToSync(attachment.getWoId());
			FieldServiceApplication
					.getAppContext()
					.getContentResolver()
					.notifyChange(
							URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null),
							null);

		} catch (Exception e) {
			EventLogger.logError(Attachments.class.getSimpleName(),
					"delete(long id, long idWorkOrder)", LOG_TAG, e);
		}
		// Observers are told about the work order passed in, even when the lookup or the delete
		// failed.
		triggerObservers(idWorkOrder);
		return deleted;

	}

	/**
	 * Método para eliminar archivo del dispositivo
	 * @param pathFile
	 * @return
	 */
	public boolean deleteFileLocal(String pathFile) {
		// Returns what File.delete reports, so a missing file or one that cannot be removed gives
		// false.
		File fdelete = new File(pathFile);
		boolean deleted = false;
		if (fdelete.delete()) {
			deleted = true;
		}
		return deleted;

	}

	/**
	 * Método para eliminar todos los registros con ordenes de trabajo asociadas
	 * @param idWorkOrder
	 * @return
	 */
	public int deleteAll(long idWorkOrder) {
		// Removes every row of the work order in one provider call. Unlike delete, it leaves the
		// work order's change date and sync state as they are and does not notify the content
		// resolver. Returns the removed row count, or 0 after a logged error.
		int ret = 0;
		String where = String.format("%s == ?",
				"attachment_id_wo");
		String[] args = new String[]{String.valueOf(idWorkOrder)};
		try {

			ContentProviderClient client = getProvider();
			ret = client.delete(URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null),
					where, args);
		} catch (RemoteException e) {

			EventLogger.logError(Attachments.class.getSimpleName(),
					"deleteAll(long idWorkOrder)", LOG_TAG, e);

		} catch (Exception e) {

			EventLogger.logError(Attachments.class.getSimpleName(),
					"deleteAll(long idWorkOrder)", LOG_TAG, e);
		}
		// The no-argument notification is used here, so observers get a null argument.
		triggerObservers();
		return ret;
	}

	/**
	 * True only if some row with this file name and work order also has a stored path that exists
	 * on the device; a row whose file was removed from storage counts as absent.
	 */
	public boolean isFileExist(Attachment attach) {

		Cursor cursor = null;
		boolean existFile = false;
		String where = "attachment_file_name==? AND attachment_id_wo==?";
		String[] args = new String[]{attach.getFileName(),
				"" + attach.getWoId()};
		Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
		try {
			cursor = getProvider()
					.query(uri,
							AttachmentsTable.getColumns(),
							where, args, null);
		} catch (RemoteException e) {

			EventLogger
					.logError(
							Attachments.class.getSimpleName(),
							"isFileExist(Attachment attachment)",
							LOG_TAG, e);
		} catch (Exception e) {

			EventLogger
					.logError(
							Attachments.class.getSimpleName(),
							"isFileExist(Attachment attachment)",
							LOG_TAG, e);
		}
		// The loop reads every matching row and does not stop at the first hit, and it also ends
		// the cursor before it is closed.
		while (cursor != null && cursor.moveToNext()) {
			Attachment attachment = createAttachment(cursor);
			if (attachment != null && attachment.getPath() != null
					&& new File(attachment.getPath()).exists()) {
				existFile = true;
			}
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		return existFile;
	}

	/**
	 * Checks only the database, not the disk. A row counts only if createAttachment can map it.
	 * The concatenation with "" turns a null file name into the text "null", which is then
	 * compared as a literal.
	 */
	public boolean isFileExistInBD(Attachment attach) {

		Cursor cursor = null;
		boolean exists = false;
		String where = "attachment_id_wo==? AND attachment_file_name==?";
		String[] args = new String[]{attach.getWoId() + "",
				attach.getFileName() + ""};
		Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
		try {
			cursor = getProvider()
					.query(uri,
							AttachmentsTable.getColumns(),
							where, args, null);
		} catch (RemoteException e) {

			EventLogger.logError(Attachments.class.getSimpleName(),
					"isFileExistInBD(Attachment attachment)", LOG_TAG, e);
		} catch (Exception e) {

			EventLogger.logError(Attachments.class.getSimpleName(),
					"isFileExistInBD(Attachment attachment)", LOG_TAG, e);
		}
		while (cursor != null && cursor.moveToNext()) {
			Attachment attachment = createAttachment(cursor);
			if (attachment != null) {
				exists = true;
			}
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		return exists;
	}

	/**
	 * Método para obtener un adjunto por su id de servidor
	 *
	 * @param idAttachment
	 * @param idWorkOrder
	 * @return
	 */
	public Attachment get(long idAttachment, long idWorkOrder) {
		// Matches the server id, not the local id. If several rows match, the last row read is
		// returned; null means no match or a failed query.
		Attachment attachment = null;
		Cursor cursor = null;

		String where = String.format("%s == ? AND %s ==?",
				"attachment_id_server",
				"attachment_id_wo");
		String args[] = {Long.toString(idAttachment),
				Long.toString(idWorkOrder)};
		Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
		try {
			cursor = getProvider().query(uri,
					AttachmentsTable.getColumns(), where, args, null);
		} catch (RemoteException e) {

			EventLogger.logError(Attachments.class.getSimpleName(),
					"Attachment get(long idAttachment, long idWorkOrder)",
					LOG_TAG, e);
		} catch (Exception e) {

			EventLogger.logError(Attachments.class.getSimpleName(),
					"Attachment get(long idAttachment, long idWorkOrder)",
					LOG_TAG, e);
		}
		// Each matching row overwrites the previous result, so only the last one is kept.
		while (cursor != null && cursor.moveToNext()) {
			attachment = createAttachment(cursor);
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		return attachment;

	}

	/**
	 * Same lookup as get but keyed on the local attachment_id together with the work order id.
	 */
	public Attachment getLocal(long id, long idWorkOrder) {
		Attachment attachment = null;
		Cursor cursor = null;

		String where = String.format("%s == ? AND %s ==?",
				"attachment_id",
				"attachment_id_wo");
		String args[] = {Long.toString(id), Long.toString(idWorkOrder)};

		Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
		try {
			cursor = getProvider().query(uri,
					AttachmentsTable.getColumns(), where, args, null);
		} catch (RemoteException e) {

			EventLogger.logError(Attachments.class.getSimpleName(),
					"getLocal(long idAttachment, long idWorkOrder)", LOG_TAG,
					e);
		} catch (Exception e) {

			EventLogger.logError(Attachments.class.getSimpleName(),
					"getLocal(long idAttachment, long idWorkOrder)", LOG_TAG,
					e);
		}
		while (cursor != null && cursor.moveToNext()) {
			attachment = createAttachment(cursor);
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		return attachment;

	}

	/**
	 * String.valueOf makes a null name the text "null", so a null name only matches a row whose
	 * stored name is literally that text.
	 */
	public Attachment findAttachByName(String nameAttachment, long idWorkOrder) {
		Attachment attachment = null;
		Cursor cursor = null;

		String where = String.format("%s == ? AND %s ==?",
				"attachment_file_name",
				"attachment_id_wo");
		String args[] = {String.valueOf(nameAttachment), Long.toString(idWorkOrder)};

		Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
		try {
			cursor = getProvider().query(uri,
					AttachmentsTable.getColumns(), where, args, null);
		} catch (RemoteException e) {

			EventLogger.logError(Attachments.class.getSimpleName(),
					"getLocal(String nameAttachment, long idWorkOrder)",
					LOG_TAG, e);
		} catch (Exception e) {

			EventLogger.logError(Attachments.class.getSimpleName(),
					"getLocal(String nameAttachment, long idWorkOrder)",
					LOG_TAG, e);
		}
		while (cursor != null && cursor.moveToNext()) {
			attachment = createAttachment(cursor);
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		return attachment;
	}

	/**
	 * Acquired on first use and then kept for every later query, insert, update and delete of this
	 * instance.
	 */
	private ContentProviderClient provider;

	/**
	 * Synchronized so that the upload thread and the calling thread cannot each acquire a separate
	 * client when both reach this method first.
	 */
	private synchronized ContentProviderClient getProvider() {
		if (provider == null) {
			provider = FieldServiceApplication
					.getContext()
					.getApplicationContext()
					.getContentResolver()
					.acquireContentProviderClient(
							"co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		}
		return provider;
	}

	/**
	 * @param idWorkOrder The identification of the work order
	 */

	public List<Attachment> list(long idWorkOrder) {
		// Never returns null: a failed query gives an empty list. Entries can be null when a row
		// cannot be mapped. Rows are sorted newest first on the stored date text, so the order
		// follows how the date format sorts as a string.
		List<Attachment> attachments = null;
		Cursor cursor = null;
		attachments = new LinkedList<Attachment>();

		String where = "attachment_id_wo==?";
		String[] args = new String[]{String.valueOf(idWorkOrder)};
		String sort = "attachment_creation_date DESC";
		Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
		try {
			cursor = getProvider()
					.query(uri,
							AttachmentsTable.getColumns(),
							where, args, sort);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "Error al obtener los registros de archivos abjuntos");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (cursor != null && cursor.moveToNext()) {
			attachments.add(createAttachment(cursor));
		}

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		return attachments;
	}
	/**
	 * Limited to rows of the work order whose sync column is 0; syncFiles uploads these rows.
	 */
	public List<Attachment> listUnSynced(long idWorkOrder) {
		List<Attachment> attachments = null;
		Cursor cursor = null;
		attachments = new LinkedList<Attachment>();

		String where = "attachment_id_wo==? AND attachment_sync==?";
		String[] args = new String[]{String.valueOf(idWorkOrder),"0"};
		Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
		try {
			cursor = getProvider()
					.query(uri,
							AttachmentsTable.getColumns(),
							where, args, null);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "Error al obtener los registros de archivos abjuntos");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (cursor != null && cursor.moveToNext()) {
			attachments.add(createAttachment(cursor));
		}

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		return attachments;
	}

	/**
	 * Same as the work order variant but across all work orders, so every row with sync value 0 is
	 * returned.
	 */
	public List<Attachment> listUnSynced() {
		List<Attachment> attachments = null;
		Cursor cursor = null;
		attachments = new LinkedList<Attachment>();

		String where = "attachment_sync==?";
		String[] args = new String[]{"0"};

		Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
		try {
			cursor = getProvider()
					.query(uri,
							AttachmentsTable.getColumns(),
							where, args, null);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "Error al obtener los registros de archivos abjuntos");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (cursor != null && cursor.moveToNext()) {
			attachments.add(createAttachment(cursor));
		}
		if(cursor != null) {
			cursor.close();
			cursor = null;
		}

		return attachments;
	}

	/**
	 * Selects rows with sync value 2, which the comment in syncFiles gives as the
	 * upload-in-progress mark.
	 */
	public List<Attachment> listProccessUpload() {
		List<Attachment> attachments = null;
		Cursor cursor = null;
		attachments = new LinkedList<Attachment>();

		String where = "attachment_sync==?";
		String[] args = new String[]{"2"};

		Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
		try {
			cursor = getProvider()
					.query(uri,
							AttachmentsTable.getColumns(),
							where, args, null);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "Error al obtener los registros de archivos abjuntos");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (cursor != null && cursor.moveToNext()) {
			attachments.add(createAttachment(cursor));
		}
		if(cursor != null) {
			cursor.close();
			cursor = null;
		}

		return attachments;
	}

	/**
	 * Both tests must pass: the query keeps only the row with this local id and sync value 1, and
	 * the mapped row's state must then equal Synchronized. No row, a failed query or a row that
	 * cannot be mapped gives false.
	 */
	public boolean isSynced(Attachment attachment) {
		Cursor cursor = null;
		Attachment stored = null;
		boolean sync = false;
		String where = "attachment_id==? AND attachment_sync==?";
		String[] args = new String[]{String.valueOf(attachment.getId()),"1"};
		Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
		try {
			cursor = getProvider()
					.query(uri,
							AttachmentsTable.getColumns(),
							where, args, null);
		} catch (RemoteException e) {
			EventLogger.logError(Attachments.class.getSimpleName(), "isSynced(Attachment attachment)", LOG_TAG, e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		while (cursor != null && cursor.moveToNext()) {
			stored = createAttachment(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		if(stored != null && stored.getSynchronize() == AttachmentStateEnum.Synchronized){
			sync = true;
		}

		return sync;
	}

	/**
	 * Rows are matched by local id and work order id together. Every column except the creation
	 * date is overwritten, so the stored date is kept. Returns the updated row count, or 0 when
	 * nothing matched or an error was printed.
	 */
	public int update(Attachment newAttach) {
		int response = 0;
		String where = String.format("%s == ? AND %s ==?",
				"attachment_id",
				"attachment_id_wo");
		String args[] = {Long.toString(newAttach.getId()),
				Long.toString(newAttach.getWoId())};

		ContentValues values = new ContentValues();
		values.put("attachment_id_server",
				newAttach.getIdServer());
		values.put("attachment_id_wo", newAttach.getWoId());
		values.put("attachment_type", newAttach.getMimeType());
		values.put("attachment_extension",
				newAttach.getExtension());
		values.put("attachment_description",
				newAttach.getDescription());
		values.put("attachment_file_path",
				newAttach.getPath());
		values.put("attachment_file_size",
				newAttach.getFileSize());
		values.put("attachment_file_name",
				newAttach.getFileName());

		values.put("attachment_latitude", newAttach.getLatitude());
		values.put("attachment_longitude", newAttach.getLongitude());
		values.put("attachment_address", newAttach.getAddress());
		values.put("attachment_sync", newAttach.getSynchronize());

		try {
			Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
			response = getProvider().update(uri, values, where,
					args);

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**Método para establecer el id del servidor
	 * @param attach
	 */
	private void setIdServer(Attachment attach) {

		String where = String.format("%s == ? AND %s ==?",
				"attachment_file_name",
				"attachment_id_wo");
		String args[] = {attach.getFileName(),
				String.valueOf(attach.getWoId())};

		ContentValues values = new ContentValues();
		values.put("attachment_id_server",
				attach.getIdServer());

		try {
			Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);
			getProvider().update(uri, values, where, args);

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns as soon as the thread is started, so callers cannot tell whether uploads finished.
	 * The outer catch covers only building and starting the thread, not the work inside it.
	 */
	public void syncFiles(final long workIdWO) {
		try {
			new Thread(() -> {

				Log.d(LOG_TAG, "SUBIENDO ARCHIVOS");
				if (fileRequest == null) {
					fileRequest = new FileRequest();
				}

				// The list is taken once at the start, so rows added after this point wait for a
				// later call.
				List<Attachment> attachs = Attachments.getInstance().listUnSynced(workIdWO);
				Log.d(LOG_TAG,attachs.toString());
				for (Attachment attachment : attachs) {
					if (attachment != null) {
						try {

							// An upload starts only when the file is still on disk and the row is
							// not already stored as synchronized.
							if (Attachments.getInstance().isFileExist(
									attachment)
									&& !Attachments.getInstance().isSynced(
									attachment)) {
								// 2 marca el adjunto como en proceso de subida
								attachment.setSynchronize(AttachmentStateEnum.Synchronizing);
								// The in-progress state is saved before the upload call, so
								// another call to listUnSynced no longer returns this row.
								Attachments.getInstance().update(attachment);

								fileRequest.uploadAttachment(attachment);
							}
						} catch (Exception e) {
							// A failure on one attachment is printed and the loop moves on to the
							// rest.
							e.printStackTrace();

						}
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param cursor The operation cursor
	 */
	private Attachment createAttachment(Cursor cursor) {

		// Any exception while reading columns makes the method return null, and callers skip or
		// keep that null. If the date column reads as null, its length call throws and the same
		// outer catch applies. A date that fails to parse is only logged, and the attachment is
		// returned without a creation date.
		Attachment attachment = new Attachment();
		try {

			long id = DataBaseHelper.getLong(cursor,
					"attachment_id");
			long idServer = DataBaseHelper.getLong(cursor,
					"attachment_id_server");
			String mimeType = DataBaseHelper.getString(cursor,
					"attachment_type");
			String extension = DataBaseHelper.getString(cursor,
					"attachment_extension");
			String description = DataBaseHelper.getString(cursor,
					"attachment_description");
			String path = DataBaseHelper.getString(cursor,
					"attachment_file_path");
			String fileName = DataBaseHelper.getString(cursor,
					"attachment_file_name");
			long fileSize = DataBaseHelper.getLong(cursor,
					"attachment_file_size");
			long idWorkOrder = DataBaseHelper.getLong(cursor,
					"attachment_id_wo");
			int synchronize = DataBaseHelper.getInt(cursor,
					"attachment_sync");
			double latitude = DataBaseHelper.getDouble(cursor, "attachment_latitude");
			double longitude = DataBaseHelper.getDouble(cursor, "attachment_longitude");
			String address = DataBaseHelper.getString(cursor, "attachment_address");

			String creationDate = DataBaseHelper.getString(cursor,
					"attachment_creation_date");
			// An empty date string is skipped, leaving the creation date unset instead of causing
			// a parse error.
			if (creationDate.length() > 0) {
				try {
					attachment.setCreationDate(FieldServiceApplication.getDateFormat()
							.parse(creationDate));
				} catch (ParseException e) {

					EventLogger.logError(Attachments.class.getSimpleName(),
							"Attachment createAttachment(Cursor cursor)",
							LOG_TAG, e);
				} catch (Exception e) {

					EventLogger.logError(Attachments.class.getSimpleName(),
							"Attachment createAttachment(Cursor cursor)",
							LOG_TAG, e);
				}
			}

			attachment.setId(id);
			attachment.setIdServer(idServer);
			attachment.setMimeType(mimeType);
			attachment.setExtension(extension);
			attachment.setDescription(description);
			attachment.setPath(path);
			attachment.setFileName(fileName);
			attachment.setWoId(idWorkOrder);
			attachment.setFileSize(fileSize);
			attachment.setLatitude(latitude);
			attachment.setLongitude(longitude);
			attachment.setAddress(address);
			attachment.setSynchronize(synchronize);

		} catch (Exception e) {

			EventLogger.logError(Attachments.class.getSimpleName(),
					"Attachment createAttachment(Cursor cursor)", LOG_TAG, e);
			attachment = null;
		}
		return attachment;
	}

	/**
	 * Return the size of registers associate to the work order obtained by
	 * parameter
	 * @param idWorkOrder The identification of the work order
	 * @return The size of the registers
	 */
	public int count(long idWorkOrder) {
		// Returns the number of rows of the work order by running the full query and reading the
		// cursor's count; a failed query gives 0.
		int size = 0;
		Cursor cursor = null;

		String where = "attachment_id_wo== ?";
		String[] args = new String[]{String.valueOf(idWorkOrder)};

		Uri uri = URIBuilder.getInstance().createURI("AFLS_ATTHMENTS", null);

		try {

			cursor = getProvider().query(uri,
					AttachmentsTable.getColumns(), where, args, null);

		} catch (RemoteException e) {
			EventLogger.logError(Attachments.class.getSimpleName(),
					"public int count(long idWorkOrder)", LOG_TAG, e);
		} catch (Exception e) {
			EventLogger.logError(Attachments.class.getSimpleName(),
					"public int count(long idWorkOrder)", LOG_TAG, e);
		}

		if (cursor != null) {
			size = cursor.getCount();
			cursor.close();
		}
		cursor = null;
		return size;
	}

	/**
	 * Observable.notifyObservers does nothing unless setChanged has been called first, and the
	 * changed flag is cleared after each notification, so both calls are needed every time.
	 */
	public void triggerObservers() {
		this.setChanged();
		this.notifyObservers();
	}

	/**
	 * The long argument is autoboxed to Long before it is handed to each observer.
	 */
	public void triggerObservers(long idWorkOrder) {
		this.setChanged();
		this.notifyObservers(idWorkOrder);
	}

	/**
	 * Checks the disk only, with a null-safe guard: a null attachment or path returns false
	 * without creating a File.
	 */
	public boolean existsFile(Attachment attachment) {
		if (attachment == null || attachment.getPath() == null) {
			return false;
		}
		Log.d("PAth File", attachment.getPath() + "");
		File file = new File(attachment.getPath());
		return file.exists();
	}

}
