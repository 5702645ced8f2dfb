package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.constant.UserDataEnum;
import co.com.dordavel.aflsnew.onsite_981.database.ReviewsTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

import org.joda.time.DateTime;

/**
 * A singleton Observable. Observers are notified after inserts and deletes of reviews.
 */
public class Reviews extends Observable {

	private static final String LOG_TAG = "COMMENT";
	private Changes changes = new Changes();
	private Relations relations = new Relations();
	private static Reviews _instance;
	private ContentProviderClient provider;

	private Reviews() {
	}

	/**
	 * Obtiene le tipo de la clase
	 * 
	 * @param classType
	 *            clase a obtener el tipo
	 * @return tipo
	 */
	public static String getType(Class<?> classType) {
		// The simple class name, for example "WorkOrder", is what gets stored and matched in
		// revi_entity_type.
		return classType.getSimpleName();
	}

	/**
	 * Obtiene la instancia del objeto
	 * 
	 * @return la instancia del objeto
	 */
	public static Reviews getInstance() {
		if (_instance == null) {
			_instance = new Reviews();
		}
		return _instance;
	}

	/**
	 * Almacena los comentarios y actualiza su fecha de creacion aplicando el
	 * delta time de la sincronizacion
	 * 
	 * @param reviews
	 *            Listado de comentarios a almacenar
	 * @param syncDate
	 *            Fecha de la sincronizacion
	 */
	public void add(List<Review> reviews, Date syncDate) {
		// delta time de sincronizacion a aplicar a la hora de creacion del
		// comentario
		long deltaTime = DateTime.now().getMillis() - syncDate.getTime();
		// deltaTime moves server-stamped creation times by the gap between the sync and now.
		// Example: sync at 10:00:00 and now at 10:00:05 give 5000 ms, so a comment created at
		// 09:58:00 is stored as 09:58:05.
		for (Review review : reviews) {
			// Comments whose text is the literal string "null", in any case, are not stored.
			if (!review.getComment().equalsIgnoreCase("null")) {
				// Se aplica el delta time
				review.setCreationDate(new Date(review.getCreationDate()
						.getTime() + deltaTime));
				this.add(review);
			}
		}
	}

	/**
	 * Almacena un objeto comentario en su respectiva tabla
	 * 
	 * @param review
	 *            objeto a almacenar
	 * @return id-local
	 */
	public long add(Review review) {
		// The version is computed before the insert. The work order's change counter is then set
		// to that same version, and this runs even when the insert returns no URI. Observers are
		// notified and the review id is assigned only when a URI came back. Returns -1 on failure.
		Uri result = null;
		try {
			// siguiente Cambio
			int version = this.getNextVersion(review);
			// Inserta el comentario
			ContentValues cv = new ContentValues();
			cv.put("revi_author", review.getAuthor());
			cv.put("revi_comment", review.getComment());
			cv.put("revi_created", FieldServiceApplication
					.getDateFormat().format(review.getCreationDate()));
			cv.put("revi_entity_id", review.getEntityId());
			cv.put("revi_entity_type", review.getEntityType());
			cv.put("revi_sync", review.getSynchronize());
			cv.put("revi_version", version);
			cv.put("revi_substate_id", review.getSubstateId());
			cv.put("revi_transition_id", review.getTransitionId());
			cv.put("revi_reasons_id", review.getReasonsId());
			cv.put("revi_isClient", review.getIsClient());
			cv.put("revi_isPublic", review.getIsPublic());
			result = this.getProvider().insert(
					URIBuilder.getInstance().createURI("AFLS_REVIEWS", null),
					cv);
			// Actualiza la workorder
			WorkOrders.getInstance().updateChange(review.getEntityId(), version);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "No fue posible guardar el comentario");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		long id = -1;
		if (result != null) {
			id = Long.valueOf(result.getLastPathSegment());
			this.triggerObservers(review.getEntityId());
			review.setId(id);
		}
		return id;
	}

	/**
	 * Almacena un objeto comentario en su respectiva tabla
	 * 
	 * @param comment
	 *            comentario
	 * @param workOrderID
	 *            Orden de trabajo donde se almacena el comentario
	 * @param isPublic
	 *            valor final del constructor del comentario
	 * @return comentario
	 */
	public Review add(String comment, long workOrderID, int isPublic) {
		// Obtiene el autor del comentario
		String author = DataUsers.getInstance().getSpecialist(UserDataEnum.FULLNAME);
		// Tipo de la clase
		String entityType = this.getType(WorkOrder.class);
		// Crea el objeto comentario
		Review review = new Review(author, 0, comment, new Date(), workOrderID,
				entityType, 0, 0, isPublic);
		// Actualiza la WO
		try {
			WorkOrder workOrder = WorkOrders.getInstance().get(workOrderID);
			// Setting the version one above the work order's change makes getNextVersion accept
			// it. If the lookup throws, the version stays as the constructor set it.
			review.setVersion(workOrder.getChange() + 1);
			// Observers are notified here before the insert, and again with the entity id by
			// add(Review) once the row is stored.
			this.triggerObservers();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Almacena el comentario
		long id = this.add(review);
		review.setId(id);
		return review;
	}

	/**
	 * Crea el comentario
	 * 
	 * @param cursor
	 *            cursor de la tabla AFLS_REVIEWS
	 * @return comentario creado
	 */
	private Review createReview(Cursor cursor) {
		Review message = new Review();
		message.setAuthor(DataBaseHelper.getString(cursor,
				"revi_author"));
		message.setComment(DataBaseHelper.getString(cursor,
				"revi_comment"));
		String date = DataBaseHelper.getString(cursor,
				"revi_created");
		// An empty date leaves the creation date unset. A parse failure is only logged, with the
		// same result.
		if (date.length() > 0) {
			try {
				message.setCreationDate(FieldServiceApplication.getDateFormat()
						.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		message.setEntityId(DataBaseHelper.getLong(cursor,
				"revi_entity_id"));
		message.setEntityType(DataBaseHelper.getString(cursor,
				"revi_entity_type"));
		// The id must be read before the changes and relations lookups below, because both are
		// keyed by it.
		message.setId(DataBaseHelper.getLong(cursor, "revi_id"));
		message.setSynchronize(DataBaseHelper.getInt(cursor,
				"revi_sync"));
		message.setVersion(DataBaseHelper.getInt(cursor,
				"revi_version"));
		message.setSubstateId(DataBaseHelper.getLong(cursor,
				"revi_substate_id"));
		message.setTransitionId(DataBaseHelper.getLong(cursor,
				"revi_transition_id"));
		message.setReasonsId(DataBaseHelper.getLong(cursor,
				"revi_reasons_id"));
		message.setIsClient(DataBaseHelper.getInt(cursor,
				"revi_isClient"));
		message.setIsPublic(DataBaseHelper.getInt(cursor,
				"revi_isPublic"));
		// Obtiene los cambios del comentario
		message.setChanges(this.changes.list(message.getId()));
		// Obtiene las relaciones del comentario
		message.setRelations(this.relations.list(message.getId()));

		return message;
	}

	/**
	 * Elimina todos los comentarios de la tabla AFLS_REVIEWS Filtrando por
	 * entidad y tipo de entidad
	 * 
	 * @param entityType
	 *            Tipo de la entidad
	 * @param entityId
	 *            Id de la entidad
	 * @return Numero de registros eliminados
	 */
	public int deleteAll(String entityType, long entityId) {
		// The arguments bind in column order, entity id then type. Note the parameter order (type,
		// id) is the reverse of deleteAllData (id, type).
		String where = String.format("%s == ? AND %s == ?",
				"revi_entity_id", "revi_entity_type");
		String whereArgs[] = { String.valueOf(entityId), entityType };
		int result = 0;
		try {
			result = this.getProvider().delete(
					URIBuilder.getInstance().createURI("AFLS_REVIEWS", null),
					where, whereArgs);
			this.triggerObservers();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Eliminar todos los datos de una entidad
	 * 
	 * @param entityId
	 *            id de la entidad
	 * @param entityType
	 *            tipo de la entidad
	 * @return numero de datos eliminados
	 */
	public int deleteAllData(long entityId, String entityType) {
		// Obtiene la lista de comentarios
		List<Review> reviews = this.list(entityId, 1, 100);
		// Only the first page is loaded (page 1, up to 100 reviews), so only those reviews have
		// their changes removed. Changes are deleted before the reviews, while their ids are still
		// known.
		int result = 0;
		Changes changes = new Changes();
		// Tipo de las review
		String reviewType = this.getType(Review.class);
		// Elimina los datos de los cambios en los comentarios
		for (Review review : reviews) {
			// Changes are keyed by review id plus the type "Review" from getType.
			result += changes.deleteAll(review.getId(), reviewType);
		}
		result += this.deleteAll(entityType, entityId);
		return result;
	}

	/**
	 * Calcula el siguente numero de version para el nuevo conjunto de Nuevos
	 * Cambios
	 * 
	 * @param review
	 *            Review que contiene la informacion nueva a agregar
	 * @return Version siguente del nuevo cambio
	 * @throws Exception
	 *             Excepcion en caso de no obtener un WorkOrder o comentario
	 */
	public int getNextVersion(Review review) throws Exception {
		// Returns workOrder.change + 1 only when the work order exists and the review's version is
		// non-zero and greater than that change. In every other case it returns 0. Example: change
		// 4 with review version 5 gives 5; review version 4 or 0 gives 0.
		WorkOrder workOrder = WorkOrders.getInstance()
				.get(review.getEntityId());
		int result = 0;

		// Compara la version del comentario con la ultima version de la
		// workOrder para saber cual es el siguiente numero de version
		if (workOrder != null && review.getVersion() > workOrder.getChange()
				&& review.getVersion() != 0) {
			result = workOrder.getChange() + 1;
		}

		return result;
	}

	/**
	 * Obtiene el ContentProvider
	 * 
	 * @return client
	 */
	private ContentProviderClient getProvider() {
		if (provider == null) {
			provider = FieldServiceApplication.getContext().getApplicationContext()
					.getContentResolver()
					.acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		}
		return provider;
	}

	/**
	 * Obtiene todos los comentarios de una workorder
	 * 
	 * @param entityId
	 *            workorder
	 * @return list comentarios
	 */
	public List<Review> list(long entityId) {
		// Crea el arreglo donde se almacenaran los comentarios
		List<Review> returnObject = new ArrayList<Review>();
		// Cursor donde se almacenaran los comentarios
		Cursor cursor = null;
		// Uri del content provider
		Uri contentUri = URIBuilder.getInstance().createURI("AFLS_REVIEWS",
				null);
		// manda a buscar por workorder
		String selection = "revi_entity_id" + "==?"
				+ " AND "
				+ "revi_comment"
				+ " IS NOT NULL";
		// NULL comments are filtered in SQL and empty ones in the loop below. revi_created is
		// stored as formatted text, so DESC sorts by string comparison.
		String selectionArgs[] = { String.valueOf(entityId) };
		try {
			cursor = this.getProvider().query(contentUri,
					ReviewsTable.getColumns(), selection, selectionArgs,
					"revi_created" + " DESC");
		} catch (RemoteException e) {
			Log.d("TAG_REVIEWS", "Error al obtener los comentarios");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		while (cursor != null && cursor.moveToNext()) {
			// Crea un objeto que representa un comentario
			if (DataBaseHelper.getString(cursor, "revi_comment")
					.isEmpty() == false)
				returnObject.add(this.createReview(cursor));
		}
		if (cursor != null)
			cursor.close();
		return returnObject;
	}

	/**
	 * Obtiene todos los comentarios de una WorkOrder
	 * 
	 * @param entityId
	 *            entidad id
	 * @param page
	 *            pagina actual
	 * @param records
	 *            cantidad de registros por pagina
	 * @return list comentarios
	 */
	public List<Review> list(long entityId, int page, int records) {
		// Crea el arreglo donde se almacenaran los comentarios
		List<Review> returnObject = new ArrayList<Review>();
		// Cursor donde se almacenaran los comentarios
		Cursor cursor = null;
		// Uri del content provider
		Uri contentUri = URIBuilder.getInstance().createURI("AFLS_REVIEWS",
				null);
		// Sentencia where
		String selection = "revi_entity_id" + "==?";
		// Argumentos where
		String selectionArgs[] = { String.valueOf(entityId) };
		// Add the page and rows to the URI
		contentUri = URIBuilder.getInstance().addClause(contentUri, "page",
				String.valueOf(page));
		// Paging is passed to the provider as "page" and "rows" URI clauses, not as SQL. Unlike
		// list(long), this query keeps NULL and empty comments.
		contentUri = URIBuilder.getInstance().addClause(contentUri, "rows",
				String.valueOf(records));
		try {
			cursor = this.getProvider().query(contentUri,
					ReviewsTable.getColumns(), selection, selectionArgs,
					"revi_created" + " DESC");
		} catch (RemoteException e) {
			Log.d("TAG_REVIEWS", "Error al obtener los comentarios");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		while (cursor != null && cursor.moveToNext()) {
			// Crea un objeto que representa un comentario
			returnObject.add(this.createReview(cursor));
		}
		if (cursor != null)
			cursor.close();
		return returnObject;
	}

	/**
	 * Obtiene los comentarios de una entidad
	 * 
	 * @param entityId
	 *            id de la entidad
	 * @param entityType
	 *            tipo de la entidad
	 * @param sync
	 *            sync
	 * @return Lista de comentarios
	 */
	public List<Review> list(long entityId, String entityType, int sync) {
		// Crea la condicion where
		String where = String.format("%s == ? AND %s == ? AND %s == ?",
				"revi_entity_id", "revi_entity_type",
				"revi_sync");

		String values[] = { String.valueOf(entityId), entityType,
				String.valueOf(sync) };
		List<Review> reviews = new LinkedList<Review>();

		Uri contentUri = URIBuilder.getInstance()
				.createURI("AFLS_REVIEWS", null);
		Cursor cursor = null;
		try {
			cursor = this.getProvider().query(contentUri,
					ReviewsTable.getColumns(), where, values, null);
		} catch (RemoteException e) {
			Log.d("TAG_REVIEWS", "Error al obtener los comentarios");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Crea un objeto Review con los datos del cursor.
		while (cursor != null && cursor.moveToNext()) {
			reviews.add(this.createReview(cursor));
		}

		if (cursor != null) {
			// Cierra el cursor de la consulta.
			cursor.close();
		}
		return reviews;
	}

	/**
	 * Pasa los comentarios a sync=1 es decir estan sincronizados
	 */
	public void updateSync() {
		ContentValues values = new ContentValues();
		values.put("revi_sync", 1);
		try {
			// With a null selection, every row in AFLS_REVIEWS is marked synced, for all entities.
			int update = this
					.getProvider()
					.update(URIBuilder.getInstance().createURI("AFLS_REVIEWS",
							null), values, null, null);
			Log.d("COMMENT", update + " filas actualizdas tabla AFLS_REVIEWS");
		} catch (RemoteException e) {
			Log.d("COMMENT", "error al pasar Reviews a actualizado");
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Obtiene la cantidad de comentarios de una workorders
	 * 
	 * @param entityId
	 *            workorder
	 * @return cantidad
	 */
	public int count(long entityId) {
		Cursor cursor = null;
		int countComments = 0;
		Uri contentUri = URIBuilder.getInstance().createURI("AFLS_REVIEWS",
				null);
		// "!= ''" also drops NULL comments, because a comparison with NULL is never true in SQL.
		// Returns 0 when the query fails.
		String selection = "revi_entity_id" + "==?"
				+ " AND " + "revi_comment" + " != ''";
		String selectionArgs[] = { String.valueOf(entityId) };
		try {
			cursor = this.getProvider().query(contentUri,
					ReviewsTable.getColumns(), selection, selectionArgs, null);
		} catch (RemoteException e) {
			Log.d("TAG_REVIEWS", "Error al obtener los comentarios");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			countComments = cursor.getCount();
			cursor.close();
		}
		return countComments;
	}

	public void triggerObservers() {
		this.setChanged();
		this.notifyObservers();
	}

	/**
	 * The entity id is autoboxed, so observers receive a Long. The no-argument overload passes
	 * null instead.
	 */
	public void triggerObservers(long entityId) {
		this.setChanged();
		this.notifyObservers(entityId);
	}

}
