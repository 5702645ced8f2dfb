/*
 * Stores location tracking settings as ints in a SharedPreferences file through the
 * PreferenceManager base helpers: update intervals, fast interval, minimum distance, level and
 * priority. The first getInstance call creates the single instance and binds it to that file.
 * Every setter commits synchronously. Only minimum distance and level have getters here, and they
 * return 10 and 1 when nothing is stored.
 */
package co.com.dordavel.aflsnew.onsite_981.preference;

import android.content.Context;
import android.content.SharedPreferences;

import co.com.dordavel.aflsnew.onsite_981.account.PreferenceManager;

public class LocationPreferencesManager extends PreferenceManager {

	private static final String LOCATION_PREFERENCES_NAME = "LocationPreferences";
	/**
	 * Fallbacks are returned by the getters only; they are never written to the file.
	 */
	private static final int DEFAULT_MIN_DISTANCE = 10;
	private static final int DEFAULT_LEVEL = 1;

	/**
	 * The key names are public, so the same entries can be addressed outside this class.
	 */
	public static final String INTERVAL_UPDATE_GPS_HARDWARE = "LocationUpdateIntervalGpsHardware";
	public static final String INTERVAL_UPDATE_PLAY_SERVICES = "LocationUpdateIntervalPlayServices";
	public static final String INTERVAL_FAST_UPDATE = "LocationFastUpdateInterval";
	public static final String MIN_DISTANCE = "LocationMinDistance";
	public static final String LEVEL = "LocationLevel";
	public static final String EXPIRATION_DURATION = "LocationExpirationDuration";
	public static final String PRIORITY = "priority";

	private static LocationPreferencesManager preferencesManager;

	private LocationPreferencesManager(Context context) {
		initSharedPreferences(context, LOCATION_PREFERENCES_NAME);
	}

	public static LocationPreferencesManager getInstance(Context context) {
		if (preferencesManager == null) {
			preferencesManager = new LocationPreferencesManager(context);
		}
		return preferencesManager;
	}

	/**
	 * Each setter stores its argument unconverted under its own key.
	 */
	public void setLocationPreferenceUpdateIntervalFromPlayServices(int seconds) {
		getEditor().putInt(INTERVAL_UPDATE_PLAY_SERVICES, seconds).commit();
	}

	public void setLocationPreferenceUpdateFastInterval(int seconds) {
		getEditor().putInt(INTERVAL_FAST_UPDATE, seconds).commit();
	}

	public void setLocationPreferencesMinDistance(int minDistance) {
		getEditor().putInt(MIN_DISTANCE, minDistance).commit();
	}

	public int getLocationPreferencesMinDistance() {
		SharedPreferences preferences = getSharedPreferences();
		return preferences.getInt(MIN_DISTANCE, DEFAULT_MIN_DISTANCE);
	}
	
	/**
	 * With the default of 1, MobileSettingsLevel.getPrioritySettingsByLevel would give
	 * PRIORITY_MEDIUM.
	 */
	public int getLevel(){
		SharedPreferences preferences = getSharedPreferences();
		return preferences.getInt(LEVEL, DEFAULT_LEVEL);
	}
	
	public void setLevel(int level){
		getEditor().putInt(LEVEL, level).commit();
	}
	
	public void setPriority(int priority) {
		getEditor().putInt(PRIORITY, priority).commit();
	}
}
