/*
 * Static access to a single private preferences file named "preferences", fetched from the
 * application context on every call. Getters return 0, an empty string or false for absent keys,
 * so a missing key reads the same as a stored default; each setter opens a fresh editor.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

import android.content.Context;
import android.content.SharedPreferences;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;

public class SharedPreferencesEditor {

    /**
     * Read, add one, write back: a missing key starts from 0, so the first call stores 1.
     */
    public static void increaseCountSync() {
        int countSync = SharedPreferencesEditor.getCountSync();
        countSync++;
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("countSync", countSync);
        editor.apply();
    }

    public static int getCountSync() {
        return getPreferences().getInt("countSync", 0);
    }

    public static boolean getRequireSchedule() {
        return getPreferences().getBoolean("requireSchedule", false);
    }

    public static String getAuthenticatorMetadataUrl() {
        // Reads the key "url"; an empty string means none is stored.
        return getPreferences().getString("url", "");
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        editor.apply();
        // commit writes synchronously and blocks the caller, unlike the other setters, which only
        // use apply.
        editor.commit();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt(String key) {
        return getPreferences().getInt(key, 0);
    }

    public static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static SharedPreferences getPreferences() {
        return FieldServiceApplication.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }
}
