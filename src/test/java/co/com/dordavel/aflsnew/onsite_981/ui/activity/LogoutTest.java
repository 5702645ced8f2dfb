/*
 * Tests logging out from the drawer and through the launcher after an app update. The HeldAnswer
 * shadow stores the callback that AccountManager.removeAccount would call. That callback is the
 * app's last step and ends the process, so the tests can inspect the state left before it. A
 * stored callback shows that the log-out reached the account removal; null shows it never did.
 * noAnswerHeld clears the static field before each test, so an answer kept by an earlier test
 * cannot pass a later check.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LibraryFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.facade.WorkOrdersFacade;
import co.com.dordavel.aflsnew.onsite_981.location.service.LocationService;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Log out from the drawer. The app's last step, once the account is removed, is the AccountManager's
 * answer, which ends the process (AppUtils.finishAndExit → System.exit): the host here keeps that answer
 * ({@link HeldAnswer}), so the test checks what the log-out did before it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LogoutTest.HeldAnswer.class)
public class LogoutTest {

    private static final String ACCOUNT_TYPE = "co.com.dordavel.authentication.account";

    @Before
    public void noAnswerHeld() {
        HeldAnswer.answer = null;
    }

    @Test
    public void logoutIsRefusedWhileAnOrderIsUnsynced() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            DrawerMainActivity main = app.main();
            // Runs the first sync, so that the work orders exist before the log-out.
            SyncHost.runRequestedSync();
            // Takes the first order; the sync must have stored at least one.
            long order = new WorkOrdersFacade().getAllWorkOrdersList().get(0).getId();
            // Marking an order as unsynced is what makes the log-out refuse.
            WorkOrders.getInstance().setToSync(order); // as a note or a state change does
            logOut(main);
            Dialog refusal = ShadowDialog.getLatestDialog();
            assertTrue(refusal.isShowing());
            assertEquals(main.getString(R.string.message_close_sesion_order_modifield_online),
                    ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
            // Null: removeAccount was never called, so the account and the process are left alone.
            assertNull(HeldAnswer.answer);
            assertNotNull(account(main));
        }
    }

    @Test
    public void logoutClearsAccountPreferencesAndTables() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            DrawerMainActivity main = app.main();
            SyncHost.runRequestedSync();
            assertFalse(new WorkOrdersFacade().getAllWorkOrdersList().isEmpty());
            logOut(main);
            // Non-null: the log-out reached the account removal, after which the checks below see
            // what it cleared.
            assertNotNull("the app's last step was handed to the AccountManager", HeldAnswer.answer);
            assertEquals(0, AccountManager.get(main).getAccountsByType(ACCOUNT_TYPE).length);
            assertEquals("", SharedPreferencesEditor.getString("url"));
            assertTrue(new WorkOrdersFacade().getAllWorkOrdersList().isEmpty());
            assertNull(LibraryFacade.getInstance().get());
            // No alarm stays scheduled after the log-out.
            assertTrue(shadowOf((AlarmManager) main.getSystemService(Activity.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
            // The location service is the next service stopped.
            assertEquals(LocationService.class.getName(),
                    shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
        }
    }

    /** After an update the launcher's start logs out the same way: the version stored by the last start differs. */
    @Test
    public void startAfterUpdateLogsOut() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            SharedPreferences version = RuntimeEnvironment.getApplication().getSharedPreferences("versionApp", Context.MODE_PRIVATE);
            // Stores an older version than the one installed, so the next start sees a difference.
            version.edit().putString("appVersion", "1.13.7").putString("appBuild", "108").commit();
            // Building the launcher activity alone, with no tap, starts the log-out.
            MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertNotNull(HeldAnswer.answer);
            assertNull(account(start));
            assertEquals("", SharedPreferencesEditor.getString("url"));
            // After the log-out the start stores the running version, so the next start sees no
            // difference.
            assertEquals("1.13.8", version.getString("appVersion", null));
        }
    }

    /**
     * Returns the first account of the app's type, or null when none is stored.
     */
    private static Account account(Activity activity) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    private static void logOut(DrawerMainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_logout, 0);
        // Settling runs the work the log-out queued before the results are checked.
        LoggedIn.settle();
    }

    /** The host's AccountManager, except that it keeps its answer to an account removal instead of sending it. */
    @Implements(AccountManager.class)
    public static class HeldAnswer extends ShadowAccountManager {
        /**
         * Static, because the shadow instance is created by Robolectric; the test reads the field
         * after the call.
         */
        static AccountManagerCallback<Bundle> answer;

        @Implementation
        @Override
        protected AccountManagerFuture<Bundle> removeAccount(Account account, Activity activity,
                AccountManagerCallback<Bundle> callback, Handler handler) {
            // Keeps the app's callback and passes null onward, so the removal itself still happens
            // through ShadowAccountManager but nothing is called back.
            answer = callback;
            return super.removeAccount(account, activity, null, handler);
        }
    }
}
