/*
 * Persists the time of the last request and a first-sync flag in a named SharedPreferences file,
 * using the init and editor helpers of the PreferenceManager base class. The first getInstance
 * call creates the single instance and binds it to that file, and later calls ignore their
 * context. Dates are stored as epoch milliseconds and read back through Joda-Time.
 */
package co.com.dordavel.aflsnew.onsite_981.preference;

import android.content.Context;
import android.content.SharedPreferences;

import co.com.dordavel.aflsnew.onsite_981.account.PreferenceManager;

import java.util.Date;

import org.joda.time.DateTime;

public class LastRequestPreferenceManager extends PreferenceManager {

	private static final String LAST_REQUEST_PREFERENCE_NAME = "LasRequestPreferences";
	private static final String LAST_REQUEST_DATE = "LastRequestDate";
	private static final String FIRST_SYNC = "FirstSync";
	/**
	 * getLong returns this default when no date is saved, and getLastRequestDate maps it to null.
	 */
	private static final long DEFAULT_LONG_DATE = -1l;

	private static LastRequestPreferenceManager preferencesManager;

	private LastRequestPreferenceManager(Context context) {
		initSharedPreferences(context, LAST_REQUEST_PREFERENCE_NAME);
	}

	public static LastRequestPreferenceManager getInstance(Context context) {
		if (preferencesManager == null) {
			preferencesManager = new LastRequestPreferenceManager(context);
		}
		return preferencesManager;
	}

	public Date getLastRequestDate() {
		SharedPreferences preferences = getSharedPreferences();
		long dateLast = preferences.getLong(LAST_REQUEST_DATE, DEFAULT_LONG_DATE);
		Date date = null;
		if (dateLast == DEFAULT_LONG_DATE) {
			date = null;
		} else {
			DateTime dateTime = new DateTime(dateLast);
			date = dateTime.toDate();
		}
		return date;
	}

	public void setLastRequestDate(Date date) {
		// commit writes before returning. A date whose getTime is exactly -1 would match the
		// default and later read back as null.
		getEditor().putLong(LAST_REQUEST_DATE, date.getTime()).commit();
	}

	public void setFirstSync(boolean firstSync) {
		getEditor().putBoolean(FIRST_SYNC, firstSync).commit();
	}

	public boolean getFirstSync() {
		SharedPreferences preferences = getSharedPreferences();
		// Stays false until setFirstSync has stored a value.
		return preferences.getBoolean(FIRST_SYNC, false);
	}
}
