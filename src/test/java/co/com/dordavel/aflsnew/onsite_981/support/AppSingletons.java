package co.com.dordavel.aflsnew.onsite_981.support;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric runs the tests of one SDK in the same class loader, but gives each test a new
 * Application and an empty database. The app's singletons would keep the previous test's state
 * (States seeds the state table only when it is first created, Availabilities caches today's
 * windows, the preference managers hold the old Context), so a test drops them first, as a new
 * process would.
 */
public final class AppSingletons {

    private static final String APP = "co.com.dordavel.aflsnew.onsite_981.";
    private static final String[] CLASSES = {
            "businessrule.Attachments", "businessrule.Availabilities", "businessrule.Changes",
            "businessrule.DataUsers", "businessrule.LocationConfigurations", "businessrule.Locations",
            "businessrule.Reviews", "businessrule.SpareParts", "businessrule.StateMachineStates",
            "businessrule.States", "businessrule.StockProducts", "businessrule.WorkOrderTaskFacade",
            "businessrule.WorkOrders", "businessrule.AdditionalFieldValueFacade",
            "notification.NotificationsManager", "preference.LastRequestPreferenceManager",
            "preference.LocationPreferencesManager", "preference.SyncPreferencesManager"};

    private AppSingletons() {
    }

    public static void reset() throws Exception {
        for (String name : CLASSES) {
            Class<?> type = Class.forName(APP + name);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
