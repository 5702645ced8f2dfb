/*
 * Holds push-configuration constants; NotificationPreferencesManager uses the preference file name
 * and registration key to store the messaging token.
 */
package co.com.dordavel.aflsnew.onsite_981.androidpushnotifications;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;

/**
 * Filename: ConfigurationPush
 * Description: Provides the PUSH configuration constants
 */

public final class ConfigurationPush {
    /**
     * Read from string resources during class initialization, so the application context must
     * already be available at first use.
     */
    public static final String GOOGLE_SENDER_ID = FieldServiceApplication.getContext().getString(R.string.google_sender_id);
    public static final String PREFERENCES_NAME = "ARANDA_AFLS";
    public static final String KEY_REG_ID = "registration_id";
}
