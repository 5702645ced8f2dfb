/*
 * Runs the profile edit and then the password change in one logged-in session, both opened from
 * the drawer, and checks that each saves to the device account. The open helper taps a drawer item
 * and takes the intent the main screen started for a result. It checks that intent's target class
 * and builds that screen from the same intent. Fields are filled by setting their text directly.
 * The done menu item is then clicked, and the test waits until the screen is finishing before it
 * reads the result code and the account.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.EditText;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The specialist edits the profile, then changes the password, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileAndPasswordAreChangedOnServerAndAccount() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            DrawerMainActivity main = app.main();
            AccountActivity profile = open(main, R.id.item_profile, AccountActivity.class);
            type(profile, R.id.txt_name, "Tomás Rincón Díaz");
            type(profile, R.id.txt_phone, "3109876543");
            type(profile, R.id.txt_email, "trincon@servicio.example");
            shadowOf(profile).clickMenuItem(R.id.action_done);
            // The save does not finish the screen at once, so the test waits for isFinishing
            // instead of asserting right after the click.
            LoggedIn.until(profile::isFinishing, "the profile update");
            assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
            AccountManager accounts = AccountManager.get(main);
            // Takes the first account of this type; if none exists, indexing throws
            // ArrayIndexOutOfBoundsException before any assertion.
            Account account = accounts.getAccountsByType("co.com.dordavel.authentication.account")[0];
            // stored from the server's reply
            assertEquals("Tomás Rincón Díaz", accounts.getUserData(account, "specialistFullName"));
            assertEquals("3109876543", accounts.getUserData(account, "specialistPhone"));
            assertEquals("trincon@servicio.example", accounts.getUserData(account, "specialistEmail"));

            SecurityActivity security = open(main, R.id.item_security, SecurityActivity.class);
            type(security, R.id.txt_current_password, LoggedIn.PASSWORD);
            type(security, R.id.txt_new_password, "Nueva456");
            type(security, R.id.txt_new_password_confirm, "Nueva456");
            shadowOf(security).clickMenuItem(R.id.action_done);
            LoggedIn.until(security::isFinishing, "the password change");
            assertEquals(Activity.RESULT_OK, shadowOf(security).getResultCode());
            // Reads the password back from the account, so the change has to reach the account
            // manager as well as the server.
            assertEquals("Nueva456", accounts.getPassword(account));
        }
    }

    private static <T extends Activity> T open(DrawerMainActivity main, int item, Class<T> screen) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Pops the next intent started for a result; if the item used plain startActivity, this is
        // null and next.intent throws.
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        // setup() drives create, start, resume and visible, so the screen's views exist when the
        // test types into them.
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }
}
