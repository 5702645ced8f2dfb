/*
 * Mirrors work orders as events in the device calendar through the Android CalendarContract
 * provider. addEvent inserts an event built from a work order's subject, description, address and
 * tentative start and end dates. It then adds a 15-minute alert reminder and returns the new event
 * id. updateEvent rewrites the same fields on the event id stored in the work order, and
 * deleteEvent removes that event. Both the insert and the update write to calendar id 1 and mark
 * the event tentative with an alarm.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.util.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Calendar {
	
	 private static final String DEBUG_TAG = "Calendar";
	 private static final int ICE_CREAM_BUILD_ID = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	 /**
	  * The pattern "ZZZZZ" formats the device's UTC offset in RFC 822 form, such as -0500.
	  */
	 private static SimpleDateFormat dateFormat = new SimpleDateFormat( "ZZZZZ", Locale.getDefault());  
	 /**
	  * Computed once when the class loads, so a later change of the device time zone or daylight
	  * offset is not reflected.
	  */
	 private static String localeZone = Calendar.dateFormat.format(new Date());
	
	 /**
	  * Agrega al calendario del dispositivo el evento recibido en el parametro
	  * 
	  * @param workOrder
	  *            La orden de trabajo
	  * @return El identificador del evento creado
	  */
   public static long addEvent(WorkOrder workOrder) {
	      /* Variable para verificar la version de Android*/
		  int currentapiVersion = android.os.Build.VERSION.SDK_INT;
          
		  ContentValues values = new ContentValues();
          // The offset text is stored with a prefix, giving for example "UTC/GMT -0500".
          values.put(Events.EVENT_TIMEZONE, "UTC/GMT "+localeZone);
          values.put(Events.CALENDAR_ID,1);
          if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
              // Start and end are stored as epoch milliseconds taken from the work order's Date
              // values.
              values.put(Events.DTSTART, workOrder.getTentativeAttentionStartDate().getTime());
              values.put(Events.DTEND, workOrder.getTentativeAttentionEndDate().getTime());
          }else{
              values.put(Events.DTSTART, workOrder.getTentativeAttentionStartDate().getTime());
              values.put(Events.DTEND, workOrder.getTentativeAttentionEndDate().getTime());
          }
          values.put(Events.TITLE, workOrder.getSubject());
          values.put(Events.DESCRIPTION, workOrder.getDescription());
          values.put(Events.EVENT_LOCATION, workOrder.getAddress());
          values.put(Events.STATUS, Events.STATUS_TENTATIVE);
          values.put(Events.HAS_ALARM, 1);
          
          Uri uri = FieldServiceApplication.getAppContext().getApplicationContext().getContentResolver()
			    				.insert(CalendarUtils.getCalendarURI(), values);
			    
          // A null URI means the provider did not insert the event; -1 tells callers that no event
          // exists.
          if (uri == null) {
              Log.e(DEBUG_TAG, "Calendar event could not be inserted.");
              return -1;
          }
          // The last path segment of the returned URI is the new event's row id, which is needed
          // to attach the reminder.
          long eventID = Long.parseLong(uri.getLastPathSegment());
          
              ContentValues reminders = new ContentValues();
              reminders.put(Reminders.EVENT_ID, eventID);
              // The alert fires 15 minutes before the event starts.
              reminders.put(Reminders.MINUTES, 15);
              reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
     
              FieldServiceApplication.getAppContext().getApplicationContext().getContentResolver()
		    				.insert(CalendarUtils.getCalendarReminderURI(), reminders);
          
          // The result of the reminder insert is not checked, so the event id is returned even if
          // no reminder was added.
          return eventID;
      }
   
   /**
	 * Permite eliminar el evento del calendario
	 * 
	 * @param wo
	 *            La orden de trabajo
	 */
	public int deleteEvent(WorkOrder wo) {

		int result = 0;

		if (wo != null) {
			Uri eventUri = ContentUris.withAppendedId(CalendarUtils.getCalendarURI(),
					wo.getCalendarEventID());

			// Returns the number of rows deleted, which is 0 when the id matched no event.
			result = FieldServiceApplication.getAppContext().getContentResolver().delete(eventUri, null, null);

		}

		return result;
	}
	
	/**
	 * Actualiza los campos mas importantes entre la orden de trabajo y evento
	 * del calendario
	 * 
	 * @param wo
	 *            La orden de trabajo
	 */
	public int updateEvent(WorkOrder wo) {

		int result = 0;

		// A negative id, such as the -1 that addEvent returns on failure, skips the update and
		// returns 0.
		if (wo != null && wo.getCalendarEventID() >= 0) {
			ContentValues values = new ContentValues();
			values.put(Events.EVENT_TIMEZONE, "UTC/GMT "+localeZone);
			values.put(Events.CALENDAR_ID, 1);
			values.put(Events.TITLE, wo.getSubject());
			values.put(Events.DESCRIPTION, wo.getDescription());
			values.put(Events.EVENT_LOCATION, wo.getAddress());
			values.put(Events.DTSTART, wo.getTentativeAttentionStartDate().getTime());
			values.put(Events.DTEND, wo.getTentativeAttentionEndDate().getTime());
			values.put(Events.STATUS, Events.STATUS_TENTATIVE);
			values.put(Events.HAS_ALARM, 1);

			// Targets a single event by appending its id to the events URI.
			Uri eventUri = ContentUris.withAppendedId(CalendarUtils.getCalendarURI(),
					wo.getCalendarEventID());

			result = FieldServiceApplication.getAppContext().getContentResolver()
				.update(eventUri, values, null, null);

			Log.i(DEBUG_TAG, "Updated " + result + " calendar entry.");
		}

		return result;
	}
      
  
}
