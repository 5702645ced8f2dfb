/*
 * Shared helper for loggers: reads a boolean flag from the app's default shared preferences,
 * returning false when the key was never stored.
 */
package co.com.dordavel.aflsnew.onsite_981.log;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;

@SuppressWarnings("WeakerAccess")
public abstract class BaseLogger {

    protected static boolean getPreferenceLog(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FieldServiceApplication.getContext());
        return prefs.getBoolean(key, false);
    }

}
