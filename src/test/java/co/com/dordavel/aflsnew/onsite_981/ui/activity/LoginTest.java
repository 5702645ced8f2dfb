/*
 * Covers logging in against a local StandInServer. LoggedIn.login goes through the form and leaves
 * an account in AccountManager, the server url in the preferences, the user in DataUsers, a last
 * location and a sync request. The refusal, token and QR tests start or skip the server themselves
 * and call LoggedIn.host() before building any screen. The Authorization test shows that a failed
 * token request throws and does not return the token of an earlier call. The last test uses
 * FieldAccountAuthenticator to reach the login form again and checks that the stored account is
 * replaced rather than added a second time.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import backend.StandInServer;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.account.FieldAccountAuthenticator;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Locations;
import co.com.dordavel.aflsnew.onsite_981.businessrule.security.Authorization;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.google.zxing.client.android.CaptureActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Logging in with a server account, by form or QR code, and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Lookups by this type find the app's accounts only if the two strings are equal; if they
     * differ, getAccountsByType returns an empty array.
     */
    private static final String ACCOUNT_TYPE = "co.com.dordavel.authentication.account";
    /**
     * The sync authority that the login marks as syncable and asks to sync.
     */
    private static final String AUTHORITY = "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider";

    /** From "Sign in" on the first screen to the main screen: account, prefs, user row, location, first sync asked. */
    @Test
    public void loginByFormOpensMainScreenWithAccountStored() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            assertEquals(DrawerMainActivity.class.getName(), app.dashboard.getComponent().getClassName());
            AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
            // Index 0 throws if no account was stored, which fails the test early.
            Account account = accounts.getAccountsByType(ACCOUNT_TYPE)[0];
            assertEquals(LoggedIn.USER, account.name);
            assertEquals(LoggedIn.PASSWORD, accounts.getPassword(account));
            // AccountManager stores user data as strings, so the specialist id 10 is read here as
            // "10" and below as an int from DataUsers.
            assertEquals("10", accounts.getUserData(account, "specialistId"));
            assertEquals(LoggedIn.PROVIDER, accounts.getUserData(account, "authTokenType"));
            assertEquals(app.server.getUrl(), accounts.getUserData(account, "url"));
            assertNotNull(accounts.getUserData(account, "accessToken"));
            assertEquals(app.server.getUrl(), SharedPreferencesEditor.getString("url"));
            assertEquals(10, DataUsers.getInstance().getIdSpecialist());
            assertNotNull(Locations.getInstance().getLastLocation());
            assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
            // Exactly one sync request: the first sync is asked for once, not again per screen.
            assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
        }
    }

    /** Server codes 102 (wrong password) and 101 (inactive user): their message shows, the form comes back, no account. */
    @Test
    public void refusedLoginShowsServerMessageAndStoresNoAccount() throws Exception {
        // Started here rather than through LoggedIn.login, because this login must fail; the
        // server is stopped in finally.
        StandInServer server = StandInServer.startDefault(0);
        try {
            LoggedIn.host();
            // Both refusals run one after the other against the same server, each on a fresh form.
            refused(server, LoggedIn.USER, "Mala999", R.string.msg_login_unsuccessful);
            refused(server, "inactivo", LoggedIn.PASSWORD, R.string.lbl_inactive_user_mgs);
        } finally {
            server.stop();
        }
    }

    /**
     * Builds a fresh form and signs in with the given credentials, then expects the server's
     * message, a usable form again, no stored account and no next screen.
     */
    private static void refused(StandInServer server, String user, String password, int message) {
        AddAccountActivity form = Robolectric.buildActivity(AddAccountActivity.class).setup().get();
        LoggedIn.signIn(form, server.getUrl(), LoggedIn.PROVIDER, user, password);
        LoggedIn.until(() -> LoggedIn.shows(form, form.getString(message)), form.getString(message));
        // Settling lets the form finish restoring itself before its button and password field are
        // checked.
        LoggedIn.settle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.btnAddAccount).getVisibility());
        assertTrue(form.findViewById(R.id.txtPswd).isEnabled());
        assertEquals(0, AccountManager.get(form).getAccountsByType(ACCOUNT_TYPE).length);
        // Null means the form opened no screen after the refusal.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** A token request that cannot reach the server fails; it hands on no token of an earlier login. */
    @Test
    public void unreachableTokenRequestFailsInsteadOfGivingTheLastToken() throws Exception {
        StandInServer server = StandInServer.startDefault(0);
        LoggedIn.host();
        Authorization authorization = new Authorization(); // as Accounts keeps it, for every login
        authorization.setServerUrl(server.getUrl());
        co.com.dordavel.aflsnew.onsite_981.entity.account.Account account = new co.com.dordavel.aflsnew.onsite_981.entity.account.Account();
        account.setUserName(LoggedIn.USER);
        // The first request succeeds while the server is running.
        assertNotNull(authorization.authorize(account));
        server.stop();
        // The same Authorization object is used after the server has stopped; it must throw
        // ServerException and must not hand back the token of the first call.
        assertThrows(ServerException.class, () -> authorization.authorize(account));
    }

    /** A scanned code {server, domain, username} opens the login form filled in; a code without them is refused. */
    @Test
    public void qrCodePrefillsLoginForm() {
        LoggedIn.host();
        // With the camera permission granted, the scan button starts the capture screen instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PreLoginActivity start = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        LoggedIn.tap(start, R.string.label_scan_qr);
        Intent scan = shadowOf(start).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // A code with only the server is refused: the invalid-code message shows and no form is
        // opened.
        shadowOf(start).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "{\"server\":\"https://servicio.example/\"}"));
        LoggedIn.until(() -> LoggedIn.shows(start, start.getString(R.string.code_qr_invalid)), "the invalid code message");
        assertNull(shadowOf(start).getNextStartedActivity());

        // A code with server, domain and username opens the login form.
        shadowOf(start).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "{\"server\":\"https://servicio.example/\",\"domain\":\"ARANDA\",\"username\":\"tecnico\"}"));
        Intent login = shadowOf(start).getNextStartedActivity();
        assertEquals(AddAccountActivity.class.getName(), login.getComponent().getClassName());
        AddAccountActivity form = Robolectric.buildActivity(AddAccountActivity.class, login).setup().get();
        assertEquals("https://servicio.example/", ((EditText) form.findViewById(R.id.txtURL)).getText().toString());
        assertEquals("tecnico", ((EditText) form.findViewById(R.id.txtUsername)).getText().toString());
        // The spinner's selected item is the domain string itself.
        assertEquals("ARANDA", ((Spinner) form.findViewById(R.id.authentication_type)).getSelectedItem());
    }

    /**
     * Signing in again from Android's "Add account" (the password was changed elsewhere) replaces the stored
     * account, so it keeps the new password.
     */
    @Test
    public void loginAgainReplacesStoredAccount() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            // The password is changed on the server first, so the password stored with the account
            // is out of date.
            changePasswordOnServer(app.server, LoggedIn.PASSWORD, "Nueva456");
            // Null response, auth token type, features and options; only the intent under
            // KEY_INTENT, which opens the login form, is used.
            Intent addAccount = new FieldAccountAuthenticator(RuntimeEnvironment.getApplication())
                    .addAccount(null, ACCOUNT_TYPE, null, null, null).getParcelable(AccountManager.KEY_INTENT);
            AddAccountActivity form = Robolectric.buildActivity(AddAccountActivity.class, addAccount).setup().get();
            LoggedIn.signIn(form, app.server.getUrl(), LoggedIn.PROVIDER, LoggedIn.USER, "Nueva456");
            // peek leaves the intent in the queue; a started screen means the second login
            // succeeded.
            LoggedIn.until(() -> shadowOf(form).peekNextStartedActivity() != null, "the second login");
            LoggedIn.settle();
            AccountManager accounts = AccountManager.get(form);
            Account[] stored = accounts.getAccountsByType(ACCOUNT_TYPE);
            // One account, not two: the new login replaced the old one.
            assertEquals(1, stored.length);
            assertEquals("Nueva456", accounts.getPassword(stored[0]));
        }
    }

    /** The user changes the password elsewhere (on the server's profile service). */
    private static void changePasswordOnServer(StandInServer server, String oldPassword, String newPassword) throws Exception {
        // Calls the server's update path directly, outside the app, as another client would.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getUrl() + "mobv1/userinfo.svc/json/update").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"userInfo\":{\"UserName\":\"" + LoggedIn.USER + "\",\"OldPassword\":\"" + oldPassword
                    + "\",\"NewPassword\":\"" + newPassword + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and reads the status; anything but 200 fails the test
        // before the app logs in again.
        assertEquals(HttpURLConnection.HTTP_OK, http.getResponseCode());
        http.disconnect();
    }
}
