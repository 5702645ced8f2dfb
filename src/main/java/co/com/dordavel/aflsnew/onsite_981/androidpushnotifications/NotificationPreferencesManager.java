package co.com.dordavel.aflsnew.onsite_981.androidpushnotifications;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Filename: NotificationPreferencesManager
 * Description: Store the preferences of the Notifications app
 */

public class NotificationPreferencesManager {
    private SharedPreferences sharedPreferences;
    private static NotificationPreferencesManager preferencesManager;

    /**
     * Constructor
     * @param context The app context to use for set preferences
     * */
    private NotificationPreferencesManager(Context context) {
        // Uses the private preferences file named by ConfigurationPush.PREFERENCES_NAME.
        sharedPreferences = context.getSharedPreferences(ConfigurationPush.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @param context The app context to use for set preferences
     * @return the one instance of NotificationPreferencesManager that was created.
     * @description Get the one instance of NotificationPreferencesManager
     */
    public static NotificationPreferencesManager getInstance(final Context context) {
        // Created on the first call; any context passed on later calls is ignored.
        if(preferencesManager == null) {
            preferencesManager = new NotificationPreferencesManager(context);
        }

        return preferencesManager;
    }

    /**
     * Each call returns a new editor, so every setter commits its own change.
     */
    private SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }

    /**
     * @param registrationId The ID of the registration to set
     * @return true if the preference was set on the commit operation
     * @description Method to set the registration ID
     * */
    public boolean setRegistrationId(final String registrationId) {
        // commit writes synchronously and returns whether the write succeeded.
        return getEditor().putString(ConfigurationPush.KEY_REG_ID, registrationId).commit();
    }

    /**
     * @return the string of the registration ID. "" if the registration ID was not set
     * @description Method to get the registration ID
     * */
    public String getRegistrationId() throws ClassCastException, NullPointerException {
        // Returns "" until a token has been stored.
        return sharedPreferences.getString(ConfigurationPush.KEY_REG_ID, "");
    }
}
