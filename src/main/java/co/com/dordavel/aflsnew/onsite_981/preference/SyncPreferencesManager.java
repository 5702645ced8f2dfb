/*
 * Keeps the availability sync frequency as an int in the SyncPreferences file, using the
 * PreferenceManager base helpers and a singleton created on the first getInstance call. Reads fall
 * back to 30 * 60 when nothing is stored, and writes go through apply.
 */
package co.com.dordavel.aflsnew.onsite_981.preference;

import android.content.Context;
import android.content.SharedPreferences;

import co.com.dordavel.aflsnew.onsite_981.account.PreferenceManager;

public class SyncPreferencesManager extends PreferenceManager {

	public static final String SYNC_PREFERENCES_NAME = "SyncPreferences";
	public static final String AVAILABILITY_SYNC_FREQUENCY_KEY = "AvailabilitiesFrequency";

	private static SyncPreferencesManager preferencesManager;

	private SyncPreferencesManager(Context context) {
		initSharedPreferences(context, SYNC_PREFERENCES_NAME);
	}

	public static SyncPreferencesManager getInstance(Context context) {
		if (preferencesManager == null) {
			preferencesManager = new SyncPreferencesManager(context);
		}
		return preferencesManager;
	}

	public int getAvailabilitySync() {
		SharedPreferences preferences = getSharedPreferences();
		// The fallback is 30 * 60 = 1800, returned while no value has been stored.
		int minutes = preferences.getInt(AVAILABILITY_SYNC_FREQUENCY_KEY, 30 * 60);
		return minutes;
	}

	/**
	 * Puts the value on the editor and applies it.
	 */
	public void setAvailabilitySync(int minutes) {
		// apply updates the in-memory preferences at once but writes to disk after returning,
		// unlike the commit calls in the other managers.
		getEditor().putInt(AVAILABILITY_SYNC_FREQUENCY_KEY, minutes).apply();
	}
}
