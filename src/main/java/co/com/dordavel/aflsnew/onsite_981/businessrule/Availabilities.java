/*
 * Holds and checks the signed-in specialist's availability windows, which are stored as rows in
 * the AFLS_AVAILABILITIES table behind the work-order content provider. A single lazily created
 * instance caches the rows for the current weekday. getTodayAvailabilities refreshes that cache
 * through getByDay, which filters by the specialist id read through DataUsers. hasAvailabilityNow
 * and isInAvailabilitiesRange walk the cached rows and test a time against each window placed on
 * the current date. add, deleteAll and getByDay each acquire a provider client and release it when
 * done.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.AvailabilitiesTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Availability;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

public class Availabilities {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static Availabilities _instance;
	/**
	 * Cache of today's windows. deleteAll and removeAvailabilities empty it, which makes the next
	 * getTodayAvailabilities call query again.
	 */
	private ArrayList<Availability> todayAvailabilities;
	/**
	 * The Calendar.DAY_OF_WEEK value (1 to 7) the cache was loaded for. Its initial 0 never
	 * matches, so the first call always queries.
	 */
	private int todayDay;

	/**
	 * Constructor del Singleton
	 */
	public Availabilities() {
		// Loads the cache at construction, so the first getInstance call already reads the
		// database.
		this.todayAvailabilities = this.getTodayAvailabilities();
	}

	/**
	 * Obtiene la instancia del singleton
	 */
	public static Availabilities getInstance() {
		if (Availabilities._instance == null) {
			Availabilities._instance = new Availabilities();
		}
		return Availabilities._instance;
	}

	/**
	 * Obtiene la lista de disponibilidades para el dia que se esta llamando a
	 * esta funcion
	 */
	public ArrayList<Availability> getTodayAvailabilities() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		int day = calendar.get(java.util.Calendar.DAY_OF_WEEK);
		// An empty cache also counts as stale, so a specialist with no windows today causes a
		// fresh query on every call.
		if (this.todayAvailabilities == null || this.todayAvailabilities.isEmpty() || day != this.todayDay) {
			this.todayAvailabilities = getByDay(day);
			this.todayDay = day;
		}
		return todayAvailabilities;
	}

	/**
	 * Guarda la disponibilidad recibida como parametro
	 * 
	 * @param availability
	 *            La disponibilidad que se desea guardar
	 * @return El identificador del registro guardado o -1
	 */
	public long add(Availability availability) {

		ContentValues values = new ContentValues();
		values.put("avai_end_day", availability.getEndDay());
		values.put("avai_end_hour", availability.getEndHour());
		values.put("avai_specialist_id", availability.getSpecialistId());
		values.put("avai_start_day", availability.getStartDay());
		values.put("avai_start_hour", availability.getStartHour());

		Uri insertId = null;
		ContentProviderClient provider = null;
		try {
			provider = getProvider();
			insertId = provider.insert(URIBuilder.getInstance().createURI("AFLS_AVAILABILITIES", null), values);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (provider != null) {
				provider.release();
			}
		}

		// The URI returned by the provider ends with the new row id. -1 means the insert returned
		// nothing or threw.
		return insertId != null ? Long.valueOf(insertId.getLastPathSegment()) : -1;
	}

	/**
	 * Crea un objeto disponibilidad a partir de un cursor con los datos de la
	 * disponibilidad
	 * 
	 * @return Una disponibilidad
	 */
	private Availability createAvailability(Cursor cursor) {
		Availability availability = new Availability();

		availability.setEndDay(DataBaseHelper.getInt(cursor, "avai_end_day"));
		availability.setId(DataBaseHelper.getLong(cursor, "avai_id"));
		availability.setSpecialistId(DataBaseHelper.getLong(cursor, "avai_specialist_id"));
		availability.setStartDay(DataBaseHelper.getInt(cursor, "avai_start_day"));
		availability.setEndHour(DataBaseHelper.getInt(cursor, "avai_end_hour"));
		availability.setStartHour(DataBaseHelper.getInt(cursor, "avai_start_hour"));

		return availability;
	}

	public void deleteAll() {
		ContentProviderClient provider = null;
		try {
			// The cache is cleared first, so it is emptied even if the delete that follows fails.
			this.todayAvailabilities.clear();
			provider = getProvider();
			// A null selection removes every availability row, for all specialists.
			provider.delete(URIBuilder.getInstance().createURI("AFLS_AVAILABILITIES", null), null, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (provider != null) {
				provider.release();
			}
		}
	}

	public ArrayList<Availability> getByDay(int day) {
		ArrayList<Availability> result = new ArrayList<Availability>();

		String where = String.format("%s == ? AND %s == ?",
				"avai_specialist_id", 
				"avai_start_day");
		// Matches only rows for the stored specialist (0 when none is stored) whose start day
		// equals the given DAY_OF_WEEK number.
		String[] args = { String.valueOf(DataUsers.getInstance().getIdSpecialist()), String.valueOf(day) };
		Cursor cursor = null;
		ContentProviderClient provider = null;
		try {
			provider = getProvider();
			cursor = provider.query(URIBuilder.getInstance().createURI("AFLS_AVAILABILITIES", null),
					AvailabilitiesTable.getColumns(), where, args, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The cursor stays null when the query threw, which gives an empty list.
		while (cursor != null && cursor.moveToNext()) {
			result.add(createAvailability(cursor));
		}

		if (cursor != null) {
			cursor.close();
		}
		if (provider != null) {
			provider.release();
		}
		return result;
	}

	private ContentProviderClient getProvider() {
		return FieldServiceApplication.getContext().getApplicationContext().getContentResolver()
				.acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
	}

	public boolean hasAvailabilityNow() {

		DateTime now = DateTime.now();
		return isInAvailabilitiesRange(now);
	}

	public boolean isInAvailabilitiesRange(DateTime dateToValidate) {

		for (Availability availability : getTodayAvailabilities()) {
			if (isInAvailabilityRange(availability, dateToValidate)) {
				return true;
			}
		}
		return false;
	}

	public boolean isInAvailabilityRange(Availability availability, DateTime dateToValidate) {

		// new MutableDateTime() starts at the current instant, so the window is placed on today's
		// date. The start value is used as a minute of the day; for example, 480 gives
		// 08:00:00.000.
		MutableDateTime start = new MutableDateTime();
		start.setMinuteOfDay(availability.getStartHour());
		start.setSecondOfMinute(0);
		start.setMillisOfSecond(0);

		MutableDateTime end = new MutableDateTime();
		// The end is moved one minute earlier and clamped at 0. An end of 1020 gives 16:59, and an
		// end of 0 gives 00:00.
		end.setMinuteOfDay(avoidZeroValue(availability.getEndHour() - 1));
		end.setSecondOfMinute(0);
		end.setMillisOfSecond(0);

		// Both bounds are exclusive, so a time exactly at the start or at the adjusted end falls
		// outside the window.
		return dateToValidate.isAfter(start) && dateToValidate.isBefore(end);
	}

	public void removeAvailabilities() {
		this.todayAvailabilities.clear();
	}

	/**
	 * Keeps the minute of the day at 0 or above, because Joda's setMinuteOfDay rejects negative
	 * values.
	 */
	private int avoidZeroValue(int i) {
		return i < 0 ? 0 : i;
	}

}
