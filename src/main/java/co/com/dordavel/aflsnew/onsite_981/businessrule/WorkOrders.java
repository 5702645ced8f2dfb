/*
 * Stores, reads and updates work orders held behind a content provider, turning each row into
 * either a full WorkOrder or a lighter WorkOrderSummary for lists. Writes go through add, update
 * and a set of single-column updates. Reads go through get, all and filtered list queries whose
 * WHERE clauses are built from state ids, which are resolved from localized state names.
 * updateSync ties these together for orders arriving from synchronization: it inserts unknown
 * orders, raises notifications, removes orders no longer tied to the current specialist, and
 * refreshes stored ones along with their calendar events. One lazily acquired
 * ContentProviderClient is shared by the provider calls, and observers are notified through the
 * Observable base class.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.Manifest;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.constant.WorkOrderStateEnum;
import co.com.dordavel.aflsnew.onsite_981.database.WorkOrderTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Change;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.entity.State;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineState;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderSummary;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.object.PriorityEmun;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.WorkFlowUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

/**
 * Clase que contiene las reglas de negocio para manejar todo
 * lo relacionado con la administración, consulta y 
 * actualización de las ordenes de trabajo que se almacenan
 * en la base de datos del app
 * 
 */
public class WorkOrders extends Observable
{
	private static final String LOG_TAG = "WorkOrders";

	/**
	 * Shared instance handed out by getInstance. It is created on the first call and kept for the
	 * life of the process.
	 */
	private static WorkOrders _instance = null;
	/**
	 * States registry captured at construction. createWorkOrder uses it to turn the stored
	 * state_id back into a State object.
	 */
	private States states;

	public WorkOrders()
	{
		// Caches the States singleton so that mapping each cursor row does not need another
		// getInstance call.
		states = States.getInstance();
	}

	/**
	 * Retorna una Unica instancia del objeto WorkOrders
	 * 
	 * @return
	 */
	public static WorkOrders getInstance()
	{
		// Creates the instance on first use; every later call returns that same object, so state
		// such as the cached provider client is shared by all callers.
		if (_instance == null)
			_instance = new WorkOrders();
		return _instance;
	}

	/**
	 * Método auxiliar para insertar una orden de trabajo a la base de datos del
	 * app.
	 * 
	 * @param w
	 * @return El Id de la fila de la nueva orden insertada en la base de datos. 0
	 *         si no fue posible guardarla.
	 */
	public long add(WorkOrder w)
	{
		// Each field of the order is copied into a column. Dates go through the app-wide date
		// format so that createWorkOrder can parse them back with the same format.
		Uri uri = null;
		ContentValues values = new ContentValues();
		values.put("work_id", w.getId());
		values.put("work_description", w.getDescription());
		values.put("work_address", w.getAddress());
		values.put("work_address_destination", w.getAddressDestination());
		values.put("work_latitud_destination", w.getLatitudDestination());
		values.put("work_longitud_destination", w.getLongitudDestination());

		// The creation date is written only when present; otherwise the column is left out of the
		// insert.
		if (w.getCreationDate() != null)
			values.put("work_creation_date", FieldServiceApplication.getDateFormat().format(w.getCreationDate()));

		values.put("work_longitude", w.getLongitude());
		values.put("work_latitude", w.getLatitude()); // Latitud
		values.put("work_change", w.getChange());
		values.put("work_ticket", w.getTicketID());
		values.put("work_service_id", w.getServiceId());
		values.put("work_service_name", w.getServiceName());
		values.put("work_client_id", w.getClientId());
		values.put("work_client_name", w.getClientName());
		values.put("work_client_company", w.getClientCompany());
		values.put("work_contact_name", w.getContactName());
		values.put("work_contact_email", w.getContactEmail());
		values.put("work_contact_phone", w.getContactPhone());
		values.put("work_spec_id", w.getIdSpecialist());
		values.put("work_subject", w.getSubject());
		// state_id is taken from the order's State, so the order must carry a State before add is
		// called.
		values.put("state_id", w.getState().getId());

		// Start and end dates are optional and are simply omitted from the insert when null.
		if (w.getStartDate() != null)
			values.put("work_start_date", FieldServiceApplication.getDateFormat().format(w.getStartDate()));

		// Scheduler start is formatted without a null check here. It must be set
		// before calling add, because this part is outside the try.
		if (w.getEndDate() != null)
			values.put("work_end_date", FieldServiceApplication.getDateFormat().format(w.getEndDate()));

		// Missing tentative dates are stored as an empty string rather than omitted.
		// createWorkOrderSummary returns null for a row whose tentative start is empty, so such
		// orders are dropped by every summary list.
		if (w.getTentativeAttentionStartDate() != null)
			values.put("work_tentative_attention_start_date", FieldServiceApplication.getDateFormat().format(w.getTentativeAttentionStartDate()));
		else
			values.put("work_tentative_attention_start_date", "");

		if (w.getTentativeAttentionEndDate() != null)
			values.put("work_tentative_attention_end_date", FieldServiceApplication.getDateFormat().format(w.getTentativeAttentionEndDate()));
		else
			values.put("work_tentative_attention_end_date", "");

		// An empty change-state date reads back as unset, because createWorkOrder only parses
		// non-empty strings.
		if (w.getChangeStateDate() != null)
			values.put("work_change_state_date", FieldServiceApplication.getDateFormat().format(w.getChangeStateDate()));
		else
			values.put("work_change_state_date", "");

		values.put("work_is_emergency", w.getIsEmergency());
		values.put("work_priority", w.getPriority());

		// A calendar event is created only when WRITE_CALENDAR is granted and the order has a
		// tentative start. The returned id is kept in work_event_id. Calendar here is the
		// package's own class; java.util.Calendar is always written with its full name in this
		// file.
		if (checkPermissionCalendar(FieldServiceApplication.getAppContext()))
		{
			if (w.getTentativeAttentionStartDate() != null)
			{
				values.put("work_event_id", Calendar.addEvent(w));
			}
		}

		// Rows written by add are marked synchronized whatever sync value the WorkOrder itself
		// carries.
		values.put("work_sync", WorkOrderStateEnum.Synchronized);

		values.put("work_signature", w.getHasSignature());
		values.put("work_address_detail", w.getAddressDetail());
		values.put("substate_id", w.getSubStateId());
		values.put("substate_name", w.getSubStateName());
		values.put("workflow_id", w.getWorkFlowId());
		values.put("actions", w.getActions());
		values.put("description", w.getDescription());

		values.put("is_initial", w.getIsInitial());
		values.put("is_end", w.getIsEnd());
		values.put("position", w.getPosition());
		values.put("reference_app_id", w.getReferenceAppId());
		values.put("model_id", w.getModelId());

		values.put("work_number_unique", w.getNumberUnique());

		values.put("work_scheduler_attention_start_date", FieldServiceApplication.getDateFormat().format(w.getSchedulerAttentionStartDate()));

		if (w.getSchedulerAttentionEndDate() != null)
			values.put("work_scheduler_attention_end_date", FieldServiceApplication.getDateFormat().format(w.getSchedulerAttentionEndDate()));

		values.put("work_relation_ships_open_qty", w.getRelationshipsOpenQty());

		values.put("work_relation_ships_qty", w.getRelationshipQty());
		
		values.put("work_ci_id", w.getCiId());
		values.put("work_ci_name", w.getCiName());
				
		try
		{
			// The provider returns the URI of the new row, and its last path segment is the row
			// id.
			uri = getProvider().insert(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), values);
		}catch(RemoteException e)
		{
			Log.e(LOG_TAG, "No fue posible guardar la orden de trabajo");
			e.printStackTrace();
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, "No fue posible guardar la orden de trabajo");
			e.printStackTrace();
		}

		// Example: a returned URI ending in /57 gives 57. When the insert throws or returns no URI
		// the result is 0, and updateSync then skips its generic new-order notification.
		return uri != null ? Long.valueOf(uri.getLastPathSegment()) : 0l;
	}

	private boolean checkPermissionCalendar(Context context)
	{
		// True only when the WRITE_CALENDAR runtime permission is granted to the app.
		return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Método para obtener todas las ordenes de trabajo almacenadas.
	 * 
	 * @return Lista de las ordenes de trabajo encontradas.
	 */
	public List<WorkOrder> all()
	{
		// Reads every row with no selection, so orders of every state, specialist and date come
		// back, mapped in cursor order.
		List<WorkOrder> all = new LinkedList<WorkOrder>();
		WorkOrder w = null;
		Cursor c = null;

		ContentProviderClient provider = getProvider();
		try
		{
			// Query failures are only printed. The cursor stays null and an empty list is
			// returned.
			c = provider.query(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), WorkOrderTable.getColumns(), null, null, null);
		}catch(RemoteException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		// The null check in the loop condition covers a failed query, so the loop simply does not
		// run.
		while (c != null && c.moveToNext())
		{
			w = createWorkOrder(c);
			all.add(w);
		}

		if (c != null)
		{
			c.close();
		}

		return all;
	}

	/**
	 * Este método se encarga de construir un objeto WorkOrder con el cursor que
	 * le pasa por parametro, el curso es de procedencia de la Base de datos
	 * 
	 * @param cursor
	 * @return WorkOrder
	 */
	private WorkOrder createWorkOrder(Cursor cursor)
	{
		// Maps one cursor row to a full WorkOrder. Plain columns are read through DataBaseHelper's
		// typed getters. Each date column is read as a string and parsed with the app date format,
		// so a failed parse is logged and leaves that field null instead of aborting the row.
		WorkOrder w = new WorkOrder();
		String workDate = null;

		w.setId(DataBaseHelper.getLong(cursor, "work_id"));
		w.setTicketID(DataBaseHelper.getString(cursor, "work_ticket"));
		w.setAddress(DataBaseHelper.getString(cursor, "work_address"));
		w.setAddressDestination(DataBaseHelper.getString(cursor, "work_address_destination"));
		w.setLatitudDestination(DataBaseHelper.getDouble(cursor, "work_latitud_destination"));
		w.setLongitudDestination(DataBaseHelper.getDouble(cursor, "work_longitud_destination"));
		w.setClientId(DataBaseHelper.getLong(cursor, "work_client_id"));
		w.setClientName(DataBaseHelper.getString(cursor, "work_client_name"));
		w.setClientCompany(DataBaseHelper.getString(cursor, "work_client_company"));
		w.setContactEmail(DataBaseHelper.getString(cursor, "work_contact_email"));
		w.setContactName(DataBaseHelper.getString(cursor, "work_contact_name"));
		w.setContactPhone(DataBaseHelper.getString(cursor, "work_contact_phone"));
		w.setChange(DataBaseHelper.getInt(cursor, "work_change"));
		w.setModelId(DataBaseHelper.getLong(cursor, "model_id"));
		w.setAddressDetail(DataBaseHelper.getString(cursor, "work_address_detail"));
		w.setNumberUnique(DataBaseHelper.getString(cursor, "work_number_unique"));

		// work_change_date is written only by update, updateChange and updateChangeDate; add never
		// sets it.
		workDate = DataBaseHelper.getString(cursor, "work_change_date");

		if (workDate != null && workDate.length() > 0)
		{
			try
			{
				w.setChangeDate(FieldServiceApplication.getDateFormat().parse(workDate));
			}catch(ParseException e)
			{
				Log.d(LOG_TAG, "No fue posible convertir la fecha de creación de la orden de trabajo " + w.getId());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		workDate = DataBaseHelper.getString(cursor, "work_creation_date");

		if (workDate.length() > 0)
		{
			try
			{
				w.setCreationDate(FieldServiceApplication.getDateFormat().parse(workDate));
			}catch(ParseException e)
			{
				Log.d(LOG_TAG, "No fue posible convertir la fecha de creación de la orden de trabajo " + w.getId());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// Example: a stored empty string, which is how add and update save a missing tentative
		// date, skips the parse and the field stays null.
		workDate = DataBaseHelper.getString(cursor, "work_tentative_attention_start_date");
		if (workDate != null && workDate.length() > 0)
		{
			try
			{
				w.setTentativeAttentionStartDate(FieldServiceApplication.getDateFormat().parse(workDate));
			}catch(ParseException e)
			{
				Log.d(LOG_TAG, "No fue posible convertir la fecha de TENTATIVE_ATTENTION_START_DATE de la orden de trabajo " + w.getId());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		workDate = DataBaseHelper.getString(cursor, "work_tentative_attention_end_date");

		if (workDate != null && workDate.length() > 0)
		{
			try
			{
				w.setTentativeAttentionEndDate(FieldServiceApplication.getDateFormat().parse(workDate));
			}catch(ParseException e)
			{
				Log.d(LOG_TAG, "No fue posible convertir la fecha de TENTATIVE_ATTENTION_END_DATE de la orden de trabajo " + w.getId());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		workDate = DataBaseHelper.getString(cursor, "work_start_date");

		if (workDate != null && workDate.length() > 0)
		{
			try
			{
				w.setStartDate(FieldServiceApplication.getDateFormat().parse(workDate));
			}catch(ParseException e)
			{
				Log.d(LOG_TAG, "No fue posible convertir la fecha de creación de la orden de trabajo " + w.getId());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		workDate = DataBaseHelper.getString(cursor, "work_end_date");

		if (workDate != null && workDate.length() > 0)
		{
			try
			{
				w.setEndDate(FieldServiceApplication.getDateFormat().parse(workDate));
			}catch(ParseException e)
			{
				Log.d(LOG_TAG, "No fue posible convertir la fecha de creación de la orden de trabajo " + w.getId());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		workDate = DataBaseHelper.getString(cursor, "work_scheduler_attention_start_date");

		if (workDate != null && workDate.length() > 0)
		{
			try
			{
				w.setSchedulerAttentionStartDate(FieldServiceApplication.getDateFormat().parse(workDate));
			}catch(ParseException e)
			{
				Log.d(LOG_TAG, "No fue posible convertir la fecha de schedule de la orden de trabajo " + w.getId());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		workDate = DataBaseHelper.getString(cursor, "work_scheduler_attention_end_date");

		if (workDate != null && workDate.length() > 0)
		{
			try
			{
				w.setSchedulerAttentionEndDate(FieldServiceApplication.getDateFormat().parse(workDate));
			}catch(ParseException e)
			{
				Log.d(LOG_TAG, "No fue posible convertir la fecha de schedule de la orden de trabajo " + w.getId());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		workDate = DataBaseHelper.getString(cursor, "work_tentative_attention_start_date");
		if (workDate != null && workDate.length() > 0)
		{
			try
			{
				w.setTentativeAttentionStartDate(FieldServiceApplication.getDateFormat().parse(workDate));
			}catch(ParseException e)
			{
				Log.d(LOG_TAG, "No fue posible convertir la fecha de TENTATIVE_ATTENTION_START_DATE de la orden de trabajo " + w.getId());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// An empty value, which updateChangeStateDate writes for a null date, reads back as a null
		// change-state date.
		workDate = DataBaseHelper.getString(cursor, "work_change_state_date");

		if (workDate != null && workDate.length() > 0)
		{
			try
			{
				w.setChangeStateDate(FieldServiceApplication.getDateFormat().parse(workDate));
			}catch(ParseException e)
			{
				Log.d(LOG_TAG, "No fue posible convertir la fecha de COL_CHANGE_STATE_DATE de la orden de trabajo " + w.getId());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// Numeric flags and ids are taken as stored, with no range checks.
		w.setIdSpecialist(DataBaseHelper.getLong(cursor, "work_spec_id"));
		w.setIsEmergency(DataBaseHelper.getInt(cursor, "work_is_emergency"));
		w.setPriority(DataBaseHelper.getInt(cursor, "work_priority"));
		w.setDescription(DataBaseHelper.getString(cursor, "work_description"));
		w.setLatitude(DataBaseHelper.getDouble(cursor, "work_latitude"));
		w.setLongitude(DataBaseHelper.getDouble(cursor, "work_longitude"));
		// The State object is looked up in the cached States registry by the stored state_id.
		w.setState(states.get(DataBaseHelper.getLong(cursor, "state_id")));
		w.setSubject(DataBaseHelper.getString(cursor, "work_subject"));
		w.setServiceName(DataBaseHelper.getString(cursor, "work_service_name"));
		w.setServiceId(DataBaseHelper.getLong(cursor, "work_service_id"));
		// Calendar event id saved by add when the event was created.
		w.setCalendarEventID(DataBaseHelper.getLong(cursor, "work_event_id"));
		w.setSync(DataBaseHelper.getLong(cursor, "work_sync"));
		w.setHasSignature(DataBaseHelper.getLong(cursor, "work_signature"));
		w.setSubStateId(DataBaseHelper.getLong(cursor, "substate_id"));
		w.setSubStateName(DataBaseHelper.getString(cursor, "substate_name"));
		w.setWorkFlowId(DataBaseHelper.getLong(cursor, "workflow_id"));
		w.setActions(DataBaseHelper.getString(cursor, "actions"));
		w.setDescriptions(DataBaseHelper.getString(cursor, "description"));
		w.setIsInitial(DataBaseHelper.getInt(cursor, "is_initial"));
		w.setIsEnd(DataBaseHelper.getInt(cursor, "is_end"));
		w.setPosition(DataBaseHelper.getLong(cursor, "position"));
		w.setReferenceAppId(DataBaseHelper.getLong(cursor, "reference_app_id"));
		w.setRelationshipQty(DataBaseHelper.getInt(cursor, "work_relation_ships_qty"));
		w.setRelationshipsOpenQty(DataBaseHelper.getInt(cursor, "work_relation_ships_open_qty"));
		
		w.setCiId(DataBaseHelper.getString(cursor, "work_ci_id"));
		w.setCiName(DataBaseHelper.getString(cursor, "work_ci_name"));
		
		return w;
	}

	private WorkOrderSummary createWorkOrderSummary(Cursor cursor)
	{
		// Builds the lighter row used by list screens and searches. Every caller except
		// getSummaryById and findOrderByLocation skips a null result.
		WorkOrderSummary workOrderSummary = new WorkOrderSummary();
		States states = States.getInstance();

		workOrderSummary.setAddress(DataBaseHelper.getString(cursor, "work_address"));
		workOrderSummary.setAddressDestination(DataBaseHelper.getString(cursor, "work_address_destination"));
		workOrderSummary.setEndLatitude(DataBaseHelper.getDouble(cursor, "work_latitud_destination"));
		workOrderSummary.setEndLongitude(DataBaseHelper.getDouble(cursor, "work_longitud_destination"));
		workOrderSummary.setContact(DataBaseHelper.getString(cursor, "work_contact_name"));
		workOrderSummary.setClient(DataBaseHelper.getString(cursor, "work_client_name"));
		workOrderSummary.setCompany(DataBaseHelper.getString(cursor, "work_client_company"));
		workOrderSummary.setId(DataBaseHelper.getLong(cursor, "work_id"));
		workOrderSummary.setTicket(DataBaseHelper.getString(cursor, "work_ticket"));

		// The four date strings are read up front and parsed together in one try block below.
		String tentativeAttentionStartDate = DataBaseHelper.getString(cursor, "work_tentative_attention_start_date");
		String tentativeAttentionEndDate = DataBaseHelper.getString(cursor, "work_tentative_attention_end_date");
		String schedulerAttentionStartDate = DataBaseHelper.getString(cursor, "work_scheduler_attention_start_date");
		String changeStateDate = DataBaseHelper.getString(cursor, "work_change_state_date");

		workOrderSummary.setIsEmergency(DataBaseHelper.getInt(cursor, "work_is_emergency"));
		workOrderSummary.setPriority(DataBaseHelper.getInt(cursor, "work_priority"));
		workOrderSummary.setAddressDetail(DataBaseHelper.getString(cursor, "work_address_detail"));
		workOrderSummary.setNumberUnique(DataBaseHelper.getString(cursor, "work_number_unique"));

		try
		{

			// Only the exact empty string ends the method here with null; any other value,
			// including null, goes on to the parse below.
			if ("".equals(tentativeAttentionStartDate))
			{
				return null;
			}

			// The four parses run in order and stop at the first failure. Example: with an empty
			// end date the start date is set, but the reschedule and change-state dates stay null
			// because the first parse error skips the rest.
			workOrderSummary.setStartDate(FieldServiceApplication.getDateFormat().parse(tentativeAttentionStartDate));
			workOrderSummary.setEndDate(FieldServiceApplication.getDateFormat().parse(tentativeAttentionEndDate));
			workOrderSummary.setRescheduleStartDate(FieldServiceApplication.getDateFormat().parse(schedulerAttentionStartDate));
			workOrderSummary.setChangeStateDate(FieldServiceApplication.getDateFormat().parse(changeStateDate));
		}catch(ParseException e)
		{
			Log.d(LOG_TAG, "No fue posible convertir la fecha de creación de la orden de trabajo " + workOrderSummary.getId());
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		workOrderSummary.setLatitude(DataBaseHelper.getDouble(cursor, "work_latitude"));
		workOrderSummary.setLongitude(DataBaseHelper.getDouble(cursor, "work_longitude"));
		// Status is resolved from the stored state id through the States registry.
		workOrderSummary.setStatus(states.get(DataBaseHelper.getLong(cursor, "state_id")));
		workOrderSummary.setServiceName(DataBaseHelper.getString(cursor, "work_service_name"));
		workOrderSummary.setTitle(DataBaseHelper.getString(cursor, "work_subject"));
		workOrderSummary.setDescription(DataBaseHelper.getString(cursor, "work_description"));
		workOrderSummary.setHasSignature(DataBaseHelper.getLong(cursor, "work_signature"));

		workOrderSummary.setSubStateId(DataBaseHelper.getLong(cursor, "substate_id"));
		workOrderSummary.setSubStateName(DataBaseHelper.getString(cursor, "substate_name"));
		workOrderSummary.setWorkFlowId(DataBaseHelper.getLong(cursor, "workflow_id"));
		workOrderSummary.setActions(DataBaseHelper.getString(cursor, "actions"));
		workOrderSummary.setDescriptions(DataBaseHelper.getString(cursor, "description"));
		workOrderSummary.setIsInitial(DataBaseHelper.getInt(cursor, "is_initial"));
		workOrderSummary.setIsEnd(DataBaseHelper.getInt(cursor, "is_end"));
		workOrderSummary.setPosition(DataBaseHelper.getLong(cursor, "position"));
		workOrderSummary.setReferenceAppId(DataBaseHelper.getLong(cursor, "reference_app_id"));

		// The creation date is parsed in its own block, so a bad value here does not affect the
		// dates above; only ParseException is caught in this block.
		String creationDate = DataBaseHelper.getString(cursor, "work_creation_date");
		try
		{
			workOrderSummary.setCreationDate(FieldServiceApplication.getDateFormat().parse(creationDate));
		}catch(ParseException ex)
		{
			Log.d(LOG_TAG, "Excetption convert cerationDate " + ex);
		}

		return workOrderSummary;
	}

	/**
	 * Método auxiliar para eliminar una orden de trabajo dado su id
	 * 
	 * @param id
	 * @return Número de registros eliminados. 1 || 0
	 */
	public int delete(long id)
	{
		// Deletes by work_id only and leaves reviews, spare parts, tasks and calendar events in
		// place; deleteAllData removes those. The result is the provider's affected row count, or
		// 0 when the call throws.
		String whereClause = String.format("%s == ?", "work_id");
		String[] whereArgs = new String[] { String.valueOf(id) };
		int affectedRows = 0;

		try
		{
			affectedRows = getProvider().delete(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), whereClause, whereArgs);
		}catch(RemoteException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return affectedRows;
	}

	/**
	 * Elimina una orden de trabajo junto con su evento de calendario, sus
	 * revisiones, repuestos y tareas asociadas.
	 * 
	 * @param id
	 */
	public void deleteAllData(long id)
	{
		WorkOrder workOrder = null;
		// The order is read first because the calendar event is removed using the stored order,
		// and this must happen before delete(id) removes the row. Failures here are only printed,
		// so the rest of the cleanup still runs.
		try
		{
			Calendar calendar = new Calendar();
			workOrder = get(id);
			calendar.deleteEvent(workOrder);
		}catch(IllegalArgumentException e1)
		{
			e1.printStackTrace();
		}catch(Exception e1)
		{
			e1.printStackTrace();
		}

		// Dependent records are removed before the order row: first reviews of the work order
		// type, then spare parts and tasks, and finally the order itself.
		Reviews reviews = Reviews.getInstance();
		SpareParts spareParts = SpareParts.getInstance();
		reviews.deleteAllData(id, Reviews.getType(WorkOrder.class));
		spareParts.deleteAll(id);
		WorkOrderTaskFacade.getInstance().removeTaskByWorkOrderId(id);
		delete(id);
	}

	public boolean existWorkOrder(long id)
	{
		// Counts rows with the given work_id. A query failure counts as zero, so the order is then
		// reported as missing.
		String whereArgs[] = { String.valueOf(id) };
		Cursor cursor = null;
		try
		{
			 cursor = getProvider().query(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), WorkOrderTable.getColumns(), "work_id== ?", whereArgs, null);
		}catch(RemoteException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		int count = 0;

		if (cursor != null)
		{
			count = cursor.getCount();
			cursor.close();
		}

		return count > 0 ? true : false;
	}

	/**
	 * Obtiene desde la base de datos una orden de trabajo dado su id.
	 * 
	 * @param id
	 * @return Objeto WorkOrder
	 */
	public WorkOrder get(long id) throws Exception
	{
		// Unlike most readers in this class, get does not catch provider errors; they reach the
		// caller. If several rows share the id the last one read wins, and with none the result is
		// null.
		String whereArgs[] = { String.valueOf(id) };
		WorkOrder workOrder = null;
		ContentProviderClient providerClient = getProvider();
		Cursor cursor = providerClient.query(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), WorkOrderTable.getColumns(),
				"work_id == ?", whereArgs, null);

		while (cursor != null && cursor.moveToNext())
		{
			workOrder = createWorkOrder(cursor);
		}

		if (cursor != null)
		{
			cursor.close();
		}

		return workOrder;
	}

	/**
	 * Set lazily by getProvider and null until the first call, so methods always obtain the client
	 * through getProvider rather than reading this field.
	 */
	private ContentProviderClient _provider = null;

	private synchronized ContentProviderClient getProvider()
	{
		// The client is acquired once by authority and reused by later calls.
		// acquireContentProviderClient returns null when no provider matches that authority.
		if (_provider == null)
			_provider = FieldServiceApplication.getContext().getApplicationContext().getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
		return _provider;
	}

	/**
	 * Retorna una ListArray las cuales fueron re asignadas a otro especialista
	 * 
	 * @return
	 */
	public List<WorkOrder> getAllWorkOrdersReasign()
	{
		// Selects rows whose work_spec_id is 0. Only RemoteException is caught around the query;
		// other exceptions reach the caller.
		List<WorkOrder> workOrders = new ArrayList<WorkOrder>();
		String whereArgs[] = { String.valueOf(0) };
		Cursor cursor = null;
		ContentProviderClient providerClient = getProvider();
		try
		{
			cursor = providerClient.query(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), WorkOrderTable.getColumns(), "work_spec_id == ?", whereArgs, null);
		}catch(RemoteException e)
		{
			e.printStackTrace();
		}

		while (cursor != null && cursor.moveToNext())
		{
			workOrders.add(createWorkOrder(cursor));
		}

		if (cursor != null)
		{
			cursor.close();
		}
		Log.i("EliminandoORDER", String.valueOf(workOrders.size()));
		return workOrders;
	}

	/**
	 * Obtiene la lista de las ordenes de trabajo del día que se encuentran en
	 * estado 'Abierta', 'En Proceso', 'Cerrada' o 'Cancelada'.
	 * 
	 * @return Lista de ordenes de trabajo.
	 */
	public ArrayList<WorkOrderSummary> list()
	{
		// Builds today's window from 00:00:00 to 23:59:59 on the device clock and combines it with
		// four states resolved from localized names. Milliseconds are not reset, so both bounds
		// keep the current millisecond.
		ArrayList<WorkOrderSummary> items = new ArrayList<WorkOrderSummary>();
		Log.d("Consulta...", "Trayemndo todas las ordenes del dia");
		java.util.Calendar now = java.util.Calendar.getInstance();
		now.setTime(new Date());
		now.set(java.util.Calendar.HOUR_OF_DAY, 0);
		now.set(java.util.Calendar.MINUTE, 0);
		now.set(java.util.Calendar.SECOND, 0);
		Date startDateFilter = now.getTime();

		now.set(java.util.Calendar.HOUR_OF_DAY, 23);
		now.set(java.util.Calendar.MINUTE, 59);
		now.set(java.util.Calendar.SECOND, 59);
		Date endDateFilter = now.getTime();

		List<Long> stateIDs = new ArrayList<Long>();
		States states = States.getInstance();

		List<String> stateNames = new ArrayList<String>();
		stateNames.add(FieldServiceApplication.getContext().getString(R.string.open));
		stateNames.add(FieldServiceApplication.getContext().getString(R.string.in_process));
		stateNames.add(FieldServiceApplication.getContext().getString(R.string.closed));
		stateNames.add(FieldServiceApplication.getContext().getString(R.string.cancel));
		// Names are turned into ids through States.getIDs, and the query is then built from ids
		// only.
		stateIDs.addAll(states.getIDs(stateNames));

		items.addAll(listWorkOrdersByStates(startDateFilter, endDateFilter, stateIDs));

		return items;
	}

	public ArrayList<WorkOrderSummary> getAllWorkOrdersList()
	{
		// Open and in-process orders of any date, with no date window.
		ArrayList<WorkOrderSummary> workOrdersSummary = new ArrayList<WorkOrderSummary>();
		List<Long> stateIDs = new ArrayList<Long>();
		States states = States.getInstance();

		List<String> stateNames = new ArrayList<String>();
		stateNames.add(FieldServiceApplication.getContext().getString(R.string.open));
		stateNames.add(FieldServiceApplication.getContext().getString(R.string.in_process));

		stateIDs.addAll(states.getIDs(stateNames));
		workOrdersSummary.addAll(listWorkOrdersByStates(null, null, stateIDs));
		return workOrdersSummary;
	}

	public List<WorkOrderSummary> getAllOrder(long id, int filter, int order)
	{
		// filter picks the state set: 1 gives open and in process, 2 gives cancelled and executed,
		// and 3 gives all four; any other value leaves the list empty. order picks the sort
		// column: 2 gives work_id, 3 client name, 4 client company, and 1 or any other value the
		// tentative start date.
		List<WorkOrderSummary> orders = new ArrayList<WorkOrderSummary>();
		List<Long> stateIDs = new ArrayList<Long>();
		States states = States.getInstance();
		List<String> stateNames = new ArrayList<String>();

		switch (filter)
		{
		case 1:
			stateNames.add(FieldServiceApplication.getContext().getString(R.string.open));
			stateNames.add(FieldServiceApplication.getContext().getString(R.string.in_process));

			break;
		case 2:
			stateNames.add(FieldServiceApplication.getContext().getString(R.string.cancel));
			stateNames.add(FieldServiceApplication.getContext().getString(R.string.executed));
			break;

		case 3:
			stateNames.add(FieldServiceApplication.getContext().getString(R.string.open));
			stateNames.add(FieldServiceApplication.getContext().getString(R.string.in_process));
			stateNames.add(FieldServiceApplication.getContext().getString(R.string.cancel));
			stateNames.add(FieldServiceApplication.getContext().getString(R.string.executed));
			break;
		}

		String orderColumn = "work_tentative_attention_start_date";

		switch (order)
		{
		case 1:
			break;
		case 2:
			orderColumn = "work_id";
			break;
		case 3:
			orderColumn = "work_client_name";

			break;
		case 4:
			orderColumn = "work_client_company";
			break;
		}

		stateIDs.addAll(states.getIDs(stateNames));
		// Example: filter 2 with order 3 asks for cancelled and executed orders other than id,
		// sorted by client name in ascending order.
		orders.addAll(getAllOrder(id, stateIDs, orderColumn));
		return orders;
	}

	/**
	 * Realiza la consulta para traer todas las WorkOrders del dia que se
	 * encuentran en proceso
	 * 
	 * @return
	 */
	public ArrayList<WorkOrderSummary> getTodayInProcessWorkOrders()
	{
		// Same day window as list(), restricted to the in-process state.
		ArrayList<WorkOrderSummary> items = new ArrayList<WorkOrderSummary>();

		java.util.Calendar now = java.util.Calendar.getInstance();
		now.setTime(new Date());
		now.set(java.util.Calendar.HOUR_OF_DAY, 0);
		now.set(java.util.Calendar.MINUTE, 0);
		now.set(java.util.Calendar.SECOND, 0);
		Date startDateFilter = now.getTime();
		now.set(java.util.Calendar.HOUR_OF_DAY, 23);
		now.set(java.util.Calendar.MINUTE, 59);
		now.set(java.util.Calendar.SECOND, 59);

		Date endDateFilter = now.getTime();
		List<Long> stateIDs = new ArrayList<Long>();
		States states = States.getInstance();

		List<String> stateNames = new ArrayList<String>();
		stateNames.add(FieldServiceApplication.getContext().getString(R.string.in_process));

		stateIDs.addAll(states.getIDs(stateNames));
		items.addAll(listWorkOrdersByStates(startDateFilter, endDateFilter, stateIDs));

		return items;
	}

	/**
	 * Realiza la consulta de todas las WorkOrders que se encuentren en proceso
	 * 
	 * @return
	 */
	public ArrayList<WorkOrderSummary> getInProcessWorkOrders()
	{
		// In-process orders with no date window.
		ArrayList<WorkOrderSummary> items = new ArrayList<WorkOrderSummary>();

		List<Long> stateIDs = new ArrayList<Long>();
		States states = States.getInstance();

		List<String> stateNames = new ArrayList<String>();
		stateNames.add(FieldServiceApplication.getContext().getString(R.string.in_process));

		stateIDs.addAll(states.getIDs(stateNames));
		items.addAll(listWorkOrdersByStates(null, null, stateIDs));

		return items;
	}

	/**
	 * Consulta la lista de ordenes de trabajo para un estado particular
	 * dependiendo del especialista logueado actualmente
	 * 
	 * @param stateName
	 *            Nombre del estado de la orden de trabajo.
	 * @return Lista de las ordenes de trabajo.
	 */
	public List<WorkOrder> getWorkOrdersByState(String stateName)
	{
		// Filters by the logged-in specialist and by the state looked up by name. An unknown name
		// returns an empty list without running a query.
		List<WorkOrder> list = new ArrayList<WorkOrder>();
		long specId = DataUsers.getInstance().getIdSpecialist();
		State state = States.getInstance().getByName(stateName);

		if (state != null)
		{
			String whereClause = String.format("%s ==? AND %s ==?", "work_spec_id", "state_id");
			String[] whereArgs = new String[] { String.valueOf(specId), String.valueOf(state.getId()) };
			Cursor c = null;

			try
			{			
				c = getProvider().query(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), WorkOrderTable.getColumns(),
						whereClause, whereArgs, null);
			}catch(RemoteException e)
			{
				Log.d("TAG_WORK_ORDERS", "Error al obtener las ordenes de trabajo");
				e.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}

			while (c != null && c.moveToNext())
			{
				list.add(createWorkOrder(c));
			}

			if (c != null)
			{
				c.close();
			}
		}

		return list;
	}

	public List<WorkOrderSummary> list(long state)
	{
		// Only an end date of today 23:59:59 is given, with a null start. listWorkOrdersByStates
		// applies the end bound only when a start bound is present, so this query filters by state
		// alone.
		ArrayList<Long> stateIDs = new ArrayList<Long>();
		stateIDs.add(state);

		Date now = new Date();
		java.util.Calendar nowCalendar = java.util.Calendar.getInstance();
		nowCalendar.setTime(now);
		nowCalendar.set(java.util.Calendar.HOUR_OF_DAY, 23);
		nowCalendar.set(java.util.Calendar.MINUTE, 59);
		nowCalendar.set(java.util.Calendar.SECOND, 59);
		Date endDateFilter = nowCalendar.getTime();

		return listWorkOrdersByStates(null, endDateFilter, stateIDs);
	}

	public List<WorkOrderSummary> list(int page, int rows)
	{
		// The state list is left empty, so the query filters only on the tentative end date up to
		// today 23:59:59, and paging is passed on the URI.
		ArrayList<Long> stateIDs = new ArrayList<Long>();

		Date now = new Date();
		java.util.Calendar nowCalendar = java.util.Calendar.getInstance();
		nowCalendar.setTime(now);
		nowCalendar.set(java.util.Calendar.HOUR_OF_DAY, 23);
		nowCalendar.set(java.util.Calendar.MINUTE, 59);
		nowCalendar.set(java.util.Calendar.SECOND, 59);
		Date endDateFilter = nowCalendar.getTime();

		return listWorkOrdersByStates(endDateFilter, stateIDs, page, rows);
	}

	/**
	 * Lista las ordenes de trabajo dentro de un rango de fecha que poseen
	 * cierto(s) estado(s).
	 * 
	 * @param startDate
	 *            Fecha desde la cual se desean listar las ordenes.
	 * @param endDate
	 *            Fecha hasta la cual se desean listar las ordenes.
	 * @param stateIDs
	 *            Lista de ID's de estado a considerar en la u las consultas.
	 * @return Lista de ordenes de trabajo que se encuentran dentro del rango y
	 *         tienen cierto estado o estados.
	 */
	private List<WorkOrderSummary> listWorkOrdersByStates(Date startDate, Date endDate, List<Long> stateIDs)
	{
		// The clause is assembled as an optional start bound, an optional end bound, then a
		// parenthesized OR of state conditions. Each argument is appended in the order of the
		// condition it belongs to.
		int statesSize = stateIDs.size();

		StringBuilder whereClause = new StringBuilder();
		List<WorkOrderSummary> workOrders = new ArrayList<WorkOrderSummary>();
		WorkOrderSummary workOrder = null;
		List<String> whereArgs = new LinkedList<String>();

		// The end bound is nested inside this branch, so endDate is applied only when startDate is
		// also given.
		if (startDate != null)
		{
			whereClause.append("work_tentative_attention_start_date").append(">=?");
			whereArgs.add(FieldServiceApplication.getDateFormat().format(startDate));
			whereClause.append(" AND ");

			if (endDate != null)
			{
				whereClause.append("work_tentative_attention_end_date").append("<=?");
				whereClause.append(" AND ");
				whereArgs.add(FieldServiceApplication.getDateFormat().format(endDate));
			}
		}

		whereClause.append("(").append("state_id").append("==?");

		for (int i = 0; i < statesSize; i++)
		{
			whereClause.append(" OR ").append("state_id").append("==?");
			whereArgs.add(String.valueOf(stateIDs.get(i)));
		}

		whereClause.append(")");

		Log.d("Cadena de la consulta ", whereClause.toString());

		// Copies the argument list into the array form that the provider query expects.
		String[] args = new String[whereArgs.size()];

		for (int i = 0; i < whereArgs.size(); i++)
		{
			args[i] = whereArgs.get(i);
		}
		URIBuilder builder = URIBuilder.getInstance();
		Uri uri = builder.createURI("AFLS_WORKORDERS", null);
		Cursor c = null;
		try
		{
			// Rows are sorted by tentative start in ascending order, and summaries that come back
			// null are skipped.
			c = getProvider().query(uri, WorkOrderTable.getColumns(), whereClause.toString(), args, "work_tentative_attention_start_date ASC");
		}catch(RemoteException e)
		{
			Log.d("TAG_WORK_ORDERS", "Error al obtener las ordenes de trabajo");
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		while (c != null && c.moveToNext())
		{
			workOrder = createWorkOrderSummary(c);
			if (workOrder != null)
			{
				workOrders.add(workOrder);
			}
		}

		if (c != null)
		{
			c.close();
		}

		return workOrders;
	}

	private List<WorkOrderSummary> listWorkOrdersByStates(Date endDate, List<Long> stateIDs, int page, int rows)
	{
		// Paged variant in which the state conditions are optional and the end bound is always
		// applied. Example: stateIDs [3, 5] gives (state_id==? OR state_id==?) AND
		// work_tentative_attention_end_date<=? with arguments 3, 5 and the formatted end date; an
		// empty list gives only the end-date condition.
		int statesSize = stateIDs.size();

		StringBuilder whereClause = new StringBuilder();
		List<WorkOrderSummary> workOrders = new ArrayList<WorkOrderSummary>();
		WorkOrderSummary workOrder = null;
		List<String> whereArgs = new LinkedList<String>();

		if (statesSize > 0)
			whereClause.append("(").append("state_id").append("==?");

		for (int i = 0; i < statesSize; i++)
		{
			// One OR is appended for each state except the last, because the opening group already
			// holds the first placeholder.
			if (i < statesSize - 1 && stateIDs.get(i) != null)
				whereClause.append(" OR ").append("state_id").append("==?");

			whereArgs.add(String.valueOf(stateIDs.get(i)));
		}

		if (statesSize > 0)
			whereClause.append(") ").append("AND ");
		whereClause.append("work_tentative_attention_end_date").append("<=?");

		// endDate is formatted without a check, so it must not be null here.
		whereArgs.add(FieldServiceApplication.getDateFormat().format(endDate));

		String[] args = new String[whereArgs.size()];

		for (int i = 0; i < whereArgs.size(); i++)
		{
			args[i] = whereArgs.get(i);
		}

		URIBuilder uriBuilder = URIBuilder.getInstance();
		Uri uri = uriBuilder.createURI("AFLS_WORKORDERS", null);
		// page and rows travel as URI clauses rather than as query arguments.
		uri = URIBuilder.getInstance().addClause(uri, "page", String.valueOf(page));
		uri = URIBuilder.getInstance().addClause(uri, "rows", String.valueOf(rows));
		Cursor c = null;
		try
		{
			c = getProvider().query(uri, WorkOrderTable.getColumns(), whereClause.toString(), args, "work_tentative_attention_start_date ASC");
		}catch(RemoteException e)
		{
			Log.d("TAG_WORK_ORDERS", "Error al obtener las ordenes de trabajo");
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// As in the other list queries, rows whose summary is null because the tentative start is
		// empty are left out.
		while (c != null && c.moveToNext())
		{
			workOrder = createWorkOrderSummary(c);
			if (workOrder != null)
			{
				workOrders.add(workOrder);
			}
		}

		if (c != null)
		{
			c.close();
		}

		return workOrders;
	}

	public List<WorkOrderSummary> getAllOrder(long id, List<Long> stateIDs, String order)
	{
		Log.d("TRAZABILIDAD", "...5");
		// Returns summaries of every order except the one with the given id whose state is in
		// stateIDs, sorted in ascending order by the given column. Example: id 12 with states [3,
		// 5] builds work_id!=? AND (state_id==? OR state_id==?) with arguments 12, 3 and 5.
		int statesSize = stateIDs.size();
		StringBuilder whereClause = new StringBuilder();
		List<WorkOrderSummary> workOrders = new ArrayList<WorkOrderSummary>();
		WorkOrderSummary workOrder = null;
		List<String> whereArgs = new LinkedList<String>();
		whereClause.append("work_id" + "!=?");
		whereArgs.add(String.valueOf(id));
		whereClause.append(" AND ");
		whereClause.append("(").append("state_id").append("==?");

		for (int i = 0; i < statesSize; i++)
		{
			if (i < statesSize - 1 && stateIDs.get(i) != null)
				whereClause.append(" OR ").append("state_id").append("==?");

			whereArgs.add(String.valueOf(stateIDs.get(i)));
		}

		whereClause.append(")");

		String[] args = new String[whereArgs.size()];

		for (int i = 0; i < whereArgs.size(); i++)
		{
			args[i] = whereArgs.get(i);
		}

		URIBuilder uriBuilder = URIBuilder.getInstance();
		Uri uri = uriBuilder.createURI("AFLS_WORKORDERS", null);
		Cursor c = null;

		// order goes straight into the sort expression, so it must be a column name;
		// getAllOrder(long, int, int) only passes fixed column names.
		String columnName = order + " ASC ";
		try
		{
		  c = getProvider().query(uri, WorkOrderTable.getColumns(), whereClause.toString(), args, columnName);
		}catch(RemoteException e)
		{
			Log.d("TAG_WORK_ORDERS", "Error al obtener las ordenes de trabajo");
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		while (c != null && c.moveToNext())
		{
			workOrder = createWorkOrderSummary(c);

			if (workOrder != null)
			{
				workOrders.add(workOrder);
			}
		}

		if (c != null)
		{
			c.close();
		}

		return workOrders;
	}

	/**
	 * Método auxiliar para registrar un cambio de estado en una orden de
	 * trabajo. Se crea una nueva revisión a la orden y se anexa el respectivo
	 * cambio en ella.
	 * 
	 * @param changeReason
	 *            Razón del cambio.
	 * @param newWO
	 *            Orden de trabajo acambiada.
	 * @param oldWO
	 *            Orden con los datos anteriores al cambio.
	 */
	private void registerChanges(String changeReason, WorkOrder newWO, WorkOrder oldWO)
	{
		// Stores a review carrying the reason for the order, then a Change that records StatusId
		// moving from the old state id to the new one, linked to that review by its id.
		Reviews rb = Reviews.getInstance();
		Review review = new Review();
		// The review returned by Reviews.add supplies the id used to link the change.
		review.setId(rb.add(changeReason, newWO.getId(), 0).getId());

		Change change = new Change();
		change.setChangeType("Review");
		change.setAttribute("StatusId");
		change.setNewValue(String.valueOf(newWO.getState().getId()));
		change.setOldValue(String.valueOf(oldWO.getState().getId()));
		change.setRelaId(0L);
		change.setReviId(review.getId());

		Changes ch = new Changes();
		ch.save(change);

		List<Change> changes = new ArrayList<Change>();
		changes.add(change);
		review.setChanges(changes);
	}

	public ArrayList<WorkOrderSummary> searchWorkOrders(String search)
	{
		ArrayList<WorkOrderSummary> list = new ArrayList<WorkOrderSummary>();
		WorkOrderSummary workOrder = null;

		Cursor c = null;
		SQLiteDatabase db = null;

		// The search text is wrapped in % on both sides and bound to all seven LIKE conditions, so
		// a match anywhere in any listed column returns the row. Example: ab becomes %ab%, and a %
		// or _ typed by the user acts as a LIKE wildcard.
		String pattern = "%" + search + "%";
		String query = "SELECT * FROM AFLS_WORKORDERS wo WHERE work_ticket LIKE ? OR work_service_name LIKE ?"
				+ " OR work_client_name LIKE ? OR work_contact_email LIKE ? OR work_subject LIKE ?"
				+ " OR work_number_unique LIKE ? OR work_description LIKE ?";
		String[] queryArgs = new String[] { pattern, pattern, pattern, pattern, pattern, pattern, pattern };
		try
		{
			// This query opens the database directly through DataBaseHelper instead of going
			// through the content provider, and closes it at the end.
			DataBaseHelper dbHelper = new DataBaseHelper();
			db = dbHelper.getReadableDatabase();
			c = db.rawQuery(query, queryArgs);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		while (c != null && c.moveToNext())
		{
			workOrder = createWorkOrderSummary(c);
			if (workOrder != null)
			{
				list.add(workOrder);
			}

		}

		if (c != null)
		{

			c.close();
		}

		if (db != null)
			db.close();

		return list;
	}

	public void triggerObservers()
	{
		// setChanged is required because Observable.notifyObservers does nothing unless the
		// changed flag is set; notifying then clears the flag.
		setChanged();
		notifyObservers();
	}

	public void triggerObservers(Boolean forceupdate)
	{
		// Observers receive the flag as the argument of their update call.
		setChanged();
		notifyObservers(forceupdate);
	}

	/**
	 * Método auxiliar para actualizar los valores de una orden de trabajo en la
	 * base de datos. La actualización se realiza buscando por el id de la
	 * orden.
	 * 
	 * @param w
	 *            Orden con los datos nuevos.
	 * @return Número de registros actualizados, -1 si ocurre un error.
	 */
	public int update(WorkOrder w)
	{
		ContentValues values = null;

		// Rewrites the order's columns, matching by work_id. work_event_id and
		// work_change_state_date are not written, so the calendar event link and the date kept by
		// updateChangeStateDate survive an update.
		String whereClause = String.format("%s == ?", "work_id");
		String whereArgs[] = { String.valueOf(w.getId()) };

		// 0 means no row had the id; -1 is kept only when something in the try throws.
		int rows = -1;

		try
		{
			values = new ContentValues();
			values.put("work_description", w.getDescription());
			values.put("work_address", w.getAddress());
			values.put("work_address_detail", w.getAddressDetail());
			// Creation date and scheduler start are formatted without a null check.
			// If either is null, the exception is caught, nothing is written and -1 is returned.
			values.put("work_creation_date", FieldServiceApplication.getDateFormat().format(w.getCreationDate()));
			values.put("work_longitude", w.getLongitude());
			values.put("work_latitude", w.getLatitude()); // Latitud

			// Unlike add, which stores getChange, the version column takes getNewVersion here.
			values.put("work_change", w.getNewVersion());
			values.put("work_ticket", w.getTicketID());
			values.put("work_service_id", w.getServiceId());
			values.put("work_service_name", w.getServiceName());
			values.put("work_client_id", w.getClientId());
			values.put("work_client_name", w.getClientName());
			values.put("work_client_company", w.getClientCompany());
			values.put("work_contact_name", w.getContactName());
			values.put("work_contact_email", w.getContactEmail());
			values.put("work_contact_phone", w.getContactPhone());
			values.put("work_spec_id", w.getIdSpecialist());
			values.put("work_subject", w.getSubject());
			// The order must carry a State; its id is written directly, unlike the private
			// updateState, which looks the id up by name.
			values.put("state_id", w.getState().getId());

			if (w.getStartDate() != null)
				values.put("work_start_date", FieldServiceApplication.getDateFormat().format(w.getStartDate()));
			if (w.getEndDate() != null)
				values.put("work_end_date", FieldServiceApplication.getDateFormat().format(w.getEndDate()));

			if (w.getTentativeAttentionStartDate() != null)
				values.put("work_tentative_attention_start_date",
						FieldServiceApplication.getDateFormat().format(w.getTentativeAttentionStartDate()));
			else
				values.put("work_tentative_attention_start_date", "");

			if (w.getTentativeAttentionEndDate() != null)
				values.put("work_tentative_attention_end_date",
						FieldServiceApplication.getDateFormat().format(w.getTentativeAttentionEndDate()));
			else
				values.put("work_tentative_attention_end_date", "");

			values.put("work_is_emergency", w.getIsEmergency());
			values.put("work_priority", w.getPriority());

			// The sync flag is copied from the order, whereas add always writes Synchronized.
			values.put("work_sync", w.getSync());
			values.put("work_signature", w.getHasSignature());
			values.put("substate_id", w.getSubStateId());
			values.put("substate_name", w.getSubStateName());
			values.put("workflow_id", w.getWorkFlowId());
			values.put("actions", w.getActions());
			// The description column takes getDescriptions here, while add writes getDescription
			// into both description columns.
			values.put("description", w.getDescriptions());

			values.put("is_initial", w.getIsInitial());
			values.put("is_end", w.getIsEnd());
			values.put("position", w.getPosition());
			values.put("reference_app_id", w.getReferenceAppId());
			values.put("model_id", w.getModelId());
			if (w.getChangeDate() != null)
				values.put("work_change_date", FieldServiceApplication.getDateFormat().format(w.getChangeDate()));

			values.put("work_number_unique", w.getNumberUnique());

			values.put("work_scheduler_attention_start_date", FieldServiceApplication.getDateFormat().format(w.getSchedulerAttentionStartDate()));
			if (w.getSchedulerAttentionEndDate() != null)
				values.put("work_scheduler_attention_end_date", FieldServiceApplication.getDateFormat().format(w.getSchedulerAttentionEndDate()));

			values.put("work_relation_ships_qty", w.getRelationshipQty());
			values.put("work_relation_ships_open_qty", w.getRelationshipsOpenQty());
			
			values.put("work_ci_id", w.getCiId());
			values.put("work_ci_name", w.getCiName());

			rows = getProvider().update(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), values, whereClause, whereArgs);
			values = null;
		}catch(RemoteException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return rows;
	}

	/**
	 * Actualiza la fecha de cambio de estado de una orden de trabajo. Si la
	 * fecha es nula se guarda vacía.
	 * 
	 * @param workOrdeId
	 *            Id de la orden de trabajo.
	 * @param changeDate
	 *            Fecha del cambio de estado.
	 */
	public void updateChangeStateDate(long workOrdeId, Date changeDate)
	{
		ContentValues values = null;
		String whereClause = String.format("%s == ?", "work_id");
		String whereArgs[] = { String.valueOf(workOrdeId) };

		try
		{
			values = new ContentValues();

			if (changeDate != null)
				values.put("work_change_state_date", FieldServiceApplication.getDateFormat().format(changeDate));
			else
				values.put("work_change_state_date", "");

			// The provider's row count is discarded, so callers cannot tell whether any row
			// matched the id.
			ContentProviderClient provider = getProvider();
			provider.update(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), values, whereClause, whereArgs);
			values = null;
		}catch(RemoteException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void updateChange(long workOrderId, int change) throws Exception
	{
		// The order is read first only to check that it exists. Exceptions from get reach the
		// caller, while errors from the update are only printed. The change-date column is stamped
		// with the current time alongside the new version.
		WorkOrder w = get(workOrderId);

		if (w != null)
		{
			ContentProviderClient providerClient = getProvider();
			String whereArgs[] = { String.valueOf(w.getId()) };

			ContentValues values = new ContentValues();
			values.put("work_change", change);
			values.put("work_change_date", FieldServiceApplication.getDateFormat().format(java.util.Calendar.getInstance().getTime()));
			try
			{
				providerClient.update(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), values, "work_id== ?", whereArgs);
			}catch(RemoteException e)
			{
				e.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void updateChangeDate(long workOrderId) throws Exception
	{
		// Same pattern as updateChange, but only work_change_date is stamped with the current
		// time.
		WorkOrder w = get(workOrderId);

		if (w != null)
		{
			ContentProviderClient providerClient = getProvider();
			String whereArgs[] = { String.valueOf(w.getId()) };

			ContentValues values = new ContentValues();
			values.put("work_change_date", FieldServiceApplication.getDateFormat().format(java.util.Calendar.getInstance().getTime()));
			try
			{
				providerClient.update(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), values, "work_id== ?", whereArgs);
			}catch(RemoteException e)
			{
				e.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void setToSync(long workOrderId) throws Exception
	{
		// Marks an existing order unsynchronized and sets work_change to getNewVersion;
		// findAllOrderNotSync later selects rows by that flag.
		WorkOrder w = get(workOrderId);

		if (w != null)
		{
			ContentProviderClient provider = getProvider();
			String whereArgs[] = { String.valueOf(w.getId()) };

			ContentValues values = new ContentValues();
			values.put("work_sync", WorkOrderStateEnum.Unsynchronized);
			values.put("work_change", w.getNewVersion());
			try
			{
				provider.update(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), values, "work_id== ?", whereArgs);
			}catch(RemoteException e)
			{
				e.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Método para actualizar el estado de una orden de trabajo en la base de
	 * datos.
	 * 
	 * @param w
	 *            Orden de trabajo a la cual se desea actualizar el estado.
	 * @return Número de ordenes actualizadas.
	 */
	private int updateState(WorkOrder w)
	{
		States states = States.getInstance();

		String[] whereArgs = new String[] { String.valueOf(w.getId()) };
		int rows = 0;
		ContentProviderClient provider = getProvider();
		ContentValues values = new ContentValues();

		// The id written is looked up from the state's name through States.getByName, not taken
		// from the State's own id.
		values.put("state_id", states.getByName(w.getState().getName()).getId());
		try
		{
			rows = provider.update(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), values, "work_id== ?", whereArgs);
			// After the update a change notification is sent for the work-orders URI, so content
			// observers on it can reload.
			FieldServiceApplication.getAppContext().getContentResolver()
					.notifyChange(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), null);
		}catch(RemoteException e)
		{
			e.printStackTrace();

		}catch(Exception e)
		{
			e.printStackTrace();

		}

		return rows;
	}

	/**
	 * Método para actualizar WORK_START_DATE y WORK_END_DATE dada una orden de
	 * trabajo en la base de datos.
	 * 
	 * @param wo
	 *            Orden de trabajo a la cual se desean actualizar las fechas.
	 * @return Número de ordenes actualizadas.
	 */
	public int updateDatesAttention(WorkOrder wo)
	{
		String[] whereArgs = new String[] { String.valueOf(wo.getId()) };

		int rows = 0;
		ContentProviderClient provider = getProvider();
		ContentValues values = new ContentValues();

		// Missing dates are written as SQL NULL here, whereas add and update omit them.
		// createWorkOrder treats NULL and empty the same way, as unset.
		if (wo.getStartDate() != null)
			values.put("work_start_date", FieldServiceApplication.getDateFormat().format(wo.getStartDate()));
		else
			values.putNull("work_start_date");

		if (wo.getEndDate() != null)
			values.put("work_end_date", FieldServiceApplication.getDateFormat().format(wo.getEndDate()));
		else
			values.putNull("work_end_date");

		try
		{
			rows = provider.update(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), values, "work_id== ?", whereArgs);
			FieldServiceApplication.getAppContext().getContentResolver()
					.notifyChange(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), null);
		}catch(RemoteException e)
		{
			e.printStackTrace();

		}catch(Exception e)
		{
			e.printStackTrace();

		}

		return rows;
	}

	/**
	 * Método para actualizar solo WORK_START_DATE dada una orden de trabajo en
	 * la base de datos.
	 * 
	 * @param wo
	 *            Orden de trabajo a la cual se desea actualizar la fecha.
	 * @return Número de ordenes actualizadas.
	 */
	public int updateDateStartDate(WorkOrder wo)
	{
		String[] whereArgs = new String[] { String.valueOf(wo.getId()) };

		int rows = 0;
		ContentProviderClient provider = getProvider();
		ContentValues values = new ContentValues();

		// Only the start date changes; the end date column is left as stored.
		if (wo.getStartDate() != null)
			values.put("work_start_date", FieldServiceApplication.getDateFormat().format(wo.getStartDate()));
		else
			values.putNull("work_start_date");

		try
		{
			rows = provider.update(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), values, "work_id== ?", whereArgs);
			FieldServiceApplication.getAppContext().getContentResolver()
					.notifyChange(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), null);
		}catch(RemoteException e)
		{
			e.printStackTrace();

		}catch(Exception e)
		{
			e.printStackTrace();

		}

		return rows;
	}

	/**
	 * Método auxiliar que actualiza el estado de una orden en particular
	 * registrando el cambio en la base de datos, mediante la creación de una
	 * nueva revisión y de los cambios realizados a nivel de estado.
	 * 
	 * @param w
	 *            Orden a la cual se le actualizará el estado.
	 * @param changeReason
	 *            Razón por la cual se hace el cambio de estado.
	 * @return La orden actualizada. En caso de que la actualización falle, el
	 *         método retorna la orden con el estado original.
	 */
	public synchronized WorkOrder updateState(WorkOrder w, String changeReason)
	{
		WorkOrder oldWO = null;

		try
		{
			// The stored order is read before the update so that the review can record the
			// previous state id.
			oldWO = get(w.getId());
		}catch(IllegalArgumentException e1)
		{
			e1.printStackTrace();
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}

		// The review and change are written before the state update, so they are kept even when
		// updateState matches no row.
		if (oldWO != null)
			registerChanges(changeReason, w, oldWO);

		// When no row is updated, the stored copy is returned instead of w; if reading it also
		// failed, that copy is null.
		if (updateState(w) == 0)
		{
			w = oldWO;
		}
		// Because the method is synchronized, notifyAll here wakes any threads waiting on this
		// WorkOrders instance.
		notifyAll();
		return w;
	}

	private SimpleDateFormat getSimpleDateFormat()
	{
		SimpleDateFormat sdf = null;

		// The same pattern is used for every language; only the locale changes. It is chosen by
		// comparing the current language with the Spanish and English resource names, and any
		// other language falls back to Portuguese.
		String currentLenguage = AppUtils.getCurrentLenguage();

		if (currentLenguage.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.espanish)))
		{
			sdf = new SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy h:mm:ss", new Locale("es", "ES"));
		}else if (currentLenguage.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.english)))
		{
			sdf = new SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy h:mm:ss", new Locale("en", "EN"));
		}else
		{
			sdf = new SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy h:mm:ss", new Locale("pt", "PT"));
		}

		return sdf;
	}
	
	/**
	 * Actualiza una orden de trabajo en la base de datos. Si la orden de trabajo no se 
	 * conserva en la base de datos, entonces la crea.
	 * @param wo
	 * @return True si la orden de trabajo fue almacenada o actualizada correctamente, false en otro caso.
	 */
	public boolean updateSync(WorkOrder wo)
	{
		boolean isRegister = true;
		boolean isAttendant = true;
		boolean validateAttendant = true;
		// Existence is checked first, because add below runs only for orders that are not yet
		// stored.
		boolean isExitsWorkOrderSync = existWorkOrder(wo.getId());
		boolean isStartDate = false;

		long specId = DataUsers.getInstance().getIdSpecialist();
		// The order is marked synchronized before any write, so the later update also stores it
		// that way.
		wo.setSync(WorkOrderStateEnum.Synchronized);

		// New orders are inserted only when they carry a specialist id above zero.
		if (!isExitsWorkOrderSync && wo.getIdSpecialist() > 0) //Esta orden de trabajo no existe en la base de datos
		{
			long id = add(wo); // 0 si no se guardo en la base de datos --> para validar

			if (wo.getTentativeAttentionStartDate() != null)
			{
				// orderIsForNow needs a tentative start; without one, isStartDate stays false and
				// no new-order notification is raised.
				isStartDate = orderIsForNow(wo);
			}

			// Notifications are raised only for orders assigned to the logged-in specialist whose
			// tentative start falls after the start of today.
			if (wo.getIdSpecialist() == specId && isStartDate)
			{
				SimpleDateFormat sdf = getSimpleDateFormat();
				String date = sdf.format(wo.getTentativeAttentionStartDate());

				// Each notification block runs only when validateStateOrderCloseCancel returns
				// false for the state name. An order flagged as emergency, or whose priority has
				// the emergency code, gets the emergency notification, and setting id to -1 then
				// stops the generic notification at the end.
				if (!WorkFlowUtils.validateStateOrderCloseCancel(wo.getState().getName()))
				{
					if (wo.getIsEmergency() == PriorityEmun.PRIORITY_EMERGENCY.getLevelCode() || wo.getPriority() == PriorityEmun.PRIORITY_EMERGENCY.getLevelCode())
					{
						Intent intent = new Intent(FieldServiceApplication.getAppContext(), DrawerMainActivity.class);
						intent.putExtra("ID", id);
						NotificationsManager.getInstance().pushNotificationEmergencyPriority(FieldServiceApplication.getAppContext(), intent, DrawerMainActivity.class, id, FieldServiceApplication.getAppContext().getString(R.string.new_emergency_notification_title_label) + " #" + wo.getTicketID(), date, wo.getAddress(), true);
						id = -1;
					}
				}

				if (!WorkFlowUtils.validateStateOrderCloseCancel(wo.getState().getName()))
				{
					// An order with the priority code gets the priority notification, which
					// likewise suppresses the generic one.
					if (wo.getPriority() == PriorityEmun.PRIORITY_PRIORITY.getLevelCode())
					{
						Intent intent = new Intent(FieldServiceApplication.getAppContext(), DrawerMainActivity.class);
						intent.putExtra("ID", id);
						NotificationsManager.getInstance().pushNotificationEmergencyPriority(FieldServiceApplication.getAppContext(), intent, DrawerMainActivity.class, id, FieldServiceApplication.getAppContext().getString(R.string.new_priority_notification_title_label) + wo.getTicketID(), date, wo.getAddress(), false);
						id = -1;
					}
				}

				// The generic new-order notification fires only when no special notification was
				// raised and add returned a positive row id. Example: add returns 57 for a
				// normal-priority order, so a notification for id 57 is shown; had add failed, id
				// would be 0 and nothing would be shown.
				if (!WorkFlowUtils.validateStateOrderCloseCancel(wo.getState().getName()))
					if (id > 0)
					{
						Intent intent = new Intent(FieldServiceApplication.getAppContext(), DrawerMainActivity.class);
						intent.putExtra("ID", id);
						NotificationsManager.getInstance().pushNotification(FieldServiceApplication.getAppContext(), intent, DrawerMainActivity.class, id, FieldServiceApplication.getAppContext().getString(R.string.new_wo_notification_title_label) + wo.getTicketID(), date, wo.getAddress());
					}
			}
		}

		// An order is kept when it is assigned to the current specialist or when the task facade
		// reports this specialist as its attendant. Otherwise all of its local data is removed and
		// the method returns false.
		validateAttendant = WorkOrderTaskFacade.getInstance().validateAttendant(wo.getId(), specId);

		if (wo.getIdSpecialist() != specId && !validateAttendant) //Esta orden de trabajo no fue asignada o asociada a este especialista, la elimina de la base de datos
		{
			deleteAllData(wo.getId());
			isRegister = false;
			isAttendant = false;
		}

		try
		{
			if (isRegister)
			{
				StateMachineStates stateMachineStates = StateMachineStates.getInstance();
				StateMachineState currentStateMachineState = null;
				StateMachineState stateMachineStateNew = null;

				WorkOrder storedWorkOrder = null;

				// This read also finds an order inserted just above, so new orders go through the
				// same update and calendar refresh as existing ones.
				storedWorkOrder = get(wo.getId());

				if (storedWorkOrder != null)
				{
					// A change notification is raised when the sub-state moves from a
					// non-specialist role to a specialist role, or when the state machine state id
					// differs between the stored and incoming sub-states.
					currentStateMachineState = stateMachineStates.findById(storedWorkOrder.getSubStateId());
					stateMachineStateNew = stateMachineStates.findById(wo.getSubStateId());

					if ((currentStateMachineState.getIsRoleSpecialist() == 0 && stateMachineStateNew.getIsRoleSpecialist() == 1) || currentStateMachineState.getStateMachineStateId() != stateMachineStateNew.getStateMachineStateId())
					{
						Intent intent = new Intent(FieldServiceApplication.getAppContext(), DrawerMainActivity.class);
						intent.putExtra("ID", wo.getId());
						NotificationsManager.getInstance().pushNotificationGenerate(FieldServiceApplication.getAppContext(), intent, DrawerMainActivity.class, wo.getId(), FieldServiceApplication.getAppContext().getString(R.string.message_notification_modifield_order) + " " + wo.getTicketID() + " " + FieldServiceApplication.getAppContext().getString(R.string.message_notification_modifield), "", "");
					}

					// The order is read again after the update so that the calendar event is
					// refreshed from the row as stored.
					update(wo);
					WorkOrder workOrderUpdate = get(wo.getId());

					Calendar cal = new Calendar();
					cal.updateEvent(workOrderUpdate);
				}
			}
		}catch(IllegalArgumentException e1)
		{
			e1.printStackTrace();
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}

		// Both flags are cleared only together, in the removal branch, so the result is false only
		// when the order was deleted as not tied to this specialist.
		return (isRegister && isAttendant);
	}

	public boolean orderIsForNow(WorkOrder wo)
	{
		// True when the tentative start is strictly after today's midnight on the device clock, so
		// any later day also counts; only hour, minute and second are zeroed. Example: a start at
		// 08:30 today or any time next week gives true, while 23:00 yesterday gives false. The
		// tentative start must not be null.
		java.util.Calendar now = java.util.Calendar.getInstance();
		now.setTime(new Date());
		now.set(java.util.Calendar.HOUR_OF_DAY, 0);
		now.set(java.util.Calendar.MINUTE, 0);
		now.set(java.util.Calendar.SECOND, 0);
		Date startDateFilter = now.getTime();
		Log.d("FECHAHORA", "now ->" + startDateFilter);
		Log.d("FECHAHORA", "startday ->" + wo.getTentativeAttentionStartDate());
		return startDateFilter.before(wo.getTentativeAttentionStartDate());
	}

	/**
	 * Actualiza el campo has_signature de una orden de trabajo dado el id.
	 * 
	 * @param id
	 * @param haveSignature
	 */
	public void updateHasSignature(long id, int haveSignature)
	{
		// Sets work_signature directly and sends a change notification for the work-orders URI;
		// the update count is not returned.
		String[] whereArgs = new String[] { String.valueOf(id) };
		ContentProviderClient providerClient = getProvider();

		ContentValues values = new ContentValues();
		values.put("work_signature", haveSignature);

		try
		{
			providerClient.update(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), values, "work_id== ?", whereArgs);
			FieldServiceApplication.getAppContext().getContentResolver()
					.notifyChange(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), null);
		}catch(RemoteException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public WorkOrderSummary getSummaryById(long id) throws Exception
	{
		// Provider errors reach the caller. The result is null when no row matches, or when the
		// matching row has an empty tentative start.
		String whereArgs[] = { String.valueOf(id) };
		WorkOrderSummary workOrder = null;
		ContentProviderClient providerClient = getProvider();
		Cursor cursor = providerClient.query(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), WorkOrderTable.getColumns(), "work_id == ?", whereArgs, null);

		while (cursor != null && cursor.moveToNext())
		{
			workOrder = createWorkOrderSummary(cursor);
		}

		if (cursor != null)
		{
			cursor.close();
		}

		return workOrder;
	}

	public boolean findOrderByLocation(double latitude, double longitude)
	{
		List<WorkOrderSummary> workOrders = new ArrayList<WorkOrderSummary>();

		try
		{

			// Coordinates must match exactly, compared through their string forms. Rows are added
			// even when their summary is null, so any matching row makes the result true.
			String whereClause = String.format("%s ==? AND %s ==?", "work_latitude", "work_longitude");
			String[] whereArgs = new String[] { String.valueOf(latitude), String.valueOf(longitude) };
			Cursor c = null;
			ContentProviderClient providerClient = getProvider();
			c = providerClient.query(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), WorkOrderTable.getColumns(), whereClause, whereArgs, null);

			while (c != null && c.moveToNext())
			{
				workOrders.add(createWorkOrderSummary(c));
			}

			if (c != null)
			{
				c.close();
			}
		}catch(RemoteException e)
		{
			// Only RemoteException is caught here; other exceptions reach the caller.
			Log.i(LOG_TAG, String.valueOf(e));
		}

		return (!workOrders.isEmpty());
	}
	
	public List<WorkOrder> findAllOrderNotSync()
	{	
		List<WorkOrder> all = new ArrayList<WorkOrder>();	

		// Selects rows flagged unsynchronized, such as those marked by setToSync, and maps them to
		// full orders.
		String whereClause = String.format("%s ==?", "work_sync");
		String[] whereArgs = new String[] { String.valueOf(WorkOrderStateEnum.Unsynchronized) };
		
		Cursor c = null;
		
		
		try
		{			
			c = getProvider().query(URIBuilder.getInstance().createURI("AFLS_WORKORDERS", null), WorkOrderTable.getColumns(),
					whereClause, whereArgs, null);
		}catch(RemoteException e)
		{
			Log.d("TAG_WORK_ORDERS", "Error al obtener las ordenes de trabajo");
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		while (c != null && c.moveToNext())
		{
			all.add(createWorkOrder(c));
		}

		if (c != null)
		{
			c.close();
		}

		return all;
	}
	
	public List<WorkOrder> getAllOrderByTask()
	{	
		List<WorkOrder> all = new ArrayList<WorkOrder>();	
	
		// Selects orders that have a task whose attendant is the current specialist; the
		// specialist id is a long and is concatenated into the SQL text.
		long specId = DataUsers.getInstance().getIdSpecialist();
		
		WorkOrder wo = null;		
		SQLiteDatabase db = null;
		Cursor c = null;		
		
		DataBaseHelper dbHelper = new DataBaseHelper();
		db = dbHelper.getReadableDatabase();
		c = db.rawQuery("SELECT * FROM AFLS_WORKORDERS WHERE work_id IN ( SELECT workOrderId FROM AFLS_WORKORDER_TASK WHERE taskAttendantId = " + specId + ")", null);

		while (c != null && c.moveToNext())
		{
			wo = createWorkOrder(c);
			
			// Keeps orders for which validateStateOrderCloseCancel returns false and that have a
			// specialist id above zero. They are marked unsynchronized in memory only; the
			// database rows are not changed.
			if (!WorkFlowUtils.validateStateOrderCloseCancel(wo.getState().getName()) && wo.getIdSpecialist() > 0)
			{
				wo.setSync(WorkOrderStateEnum.Unsynchronized);
				all.add(wo);
			}			
			
		}

		if (c != null)
		{
			c.close();
		}
		
		// The database opened above is closed after the cursor.
		db.close();

		return all;
	}
}
