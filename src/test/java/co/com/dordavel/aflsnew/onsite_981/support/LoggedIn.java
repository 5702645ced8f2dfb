package co.com.dordavel.aflsnew.onsite_981.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.StandInServer;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LibraryFacade;
import co.com.dordavel.aflsnew.onsite_981.entity.DataUser;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.AddAccountActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.PreLoginActivity;

import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Retrofit;

/**
 * A logged-in app, for the tests that drive it. {@link #login()} starts the stand-in server (stubs/backend) in-process on
 * a free port and signs in tecnico / Clave123, provider ARANDA, as a user does on a fresh install: on the first
 * screen (PreLoginActivity) tap "Sign in"; on the login screen (AddAccountActivity) type the server URL and
 * leave the field (the app loads the providers into the spinner), pick the provider, type user and password,
 * tap "sign in". It returns when the app's own code is done: account stored, settings downloaded (Library row
 * with settingsSync), first sync requested, DrawerMainActivity started, no background work left
 * ({@link #settle()}), the two screens the login finished ended; {@link #main()} opens the main screen. Close it
 * to stop the server.
 *
 * <p>The test does only the host's part, {@link #host()}: the permissions the first screen asks for granted,
 * GPS on with a fix, Google Play services installed. Background work (AsyncTask, OkHttp) is waited for with
 * {@link #until}, which idles the main looper (where Retrofit delivers its callbacks, see FreshProcess)
 * between polls. Each test starts from a fresh app state (FreshProcess).
 *
 * <pre>
 * try (LoggedIn app = LoggedIn.login()) {
 *     DrawerMainActivity main = app.main();
 *     ...
 * }
 * </pre>
 */
public final class LoggedIn implements AutoCloseable {

    public static final String USER = "tecnico";
    public static final String PASSWORD = "Clave123";
    public static final String PROVIDER = "ARANDA";

    public final StandInServer server;
    /** The intent the login screen started (DrawerMainActivity). */
    public final Intent dashboard;

    private LoggedIn(StandInServer server, Intent dashboard) {
        this.server = server;
        this.dashboard = dashboard;
    }

    /** Starts the stand-in server with its sample data and logs in tecnico. */
    public static LoggedIn login() throws IOException {
        StandInServer server = StandInServer.startDefault(0);
        try {
            return login(server);
        } catch (RuntimeException | Error e) {
            server.stop();
            throw e;
        }
    }

    /** Logs in tecnico against the given stand-in server (e.g. one started with other data). */
    public static LoggedIn login(StandInServer server) {
        host();
        ActivityController<PreLoginActivity> first = Robolectric.buildActivity(PreLoginActivity.class).setup();
        PreLoginActivity start = first.get();
        tap(start, R.string.label_sign_in);
        Intent login = shadowOf(start).getNextStartedActivity();
        if (login == null) {
            throw new AssertionError("\"Sign in\" opened no login screen");
        }
        ActivityController<AddAccountActivity> second = Robolectric.buildActivity(AddAccountActivity.class, login).setup();
        AddAccountActivity form = second.get();
        signIn(form, server.getUrl(), PROVIDER, USER, PASSWORD);
        until(() -> shadowOf(form).peekNextStartedActivity() != null, "the login to open the main screen");
        until(() -> {
            Library library = LibraryFacade.getInstance().get();
            return library != null && library.isSettingsSync();
        }, "the settings download after login");
        settle();
        for (ActivityController<?> finished : new ActivityController<?>[] {first, second}) {
            if (finished.get().isFinishing()) {
                finished.pause().stop().destroy(); // as Android ends the screens the login finished
            }
        }
        return new LoggedIn(server, shadowOf(form).getNextStartedActivity());
    }

    /** Stores tecnico as the login does, as that specialist id, for the rule tests that run without a server. */
    public static void storeUser(long specialistId) {
        DataUser user = new DataUser();
        user.setIdSpecialist(specialistId);
        user.setUserName(USER);
        user.setPassword(PASSWORD);
        user.setTokentype("com.dordavel.authentication.token");
        user.setUrl("http://127.0.0.1/");
        user.setNameSpecialist("Tecnico");
        user.setFullNameSpecialist("Tecnico Uno");
        DataUsers.getInstance().add(user);
    }

    /** Opens the screen the login started. */
    public DrawerMainActivity main() {
        return Robolectric.buildActivity(DrawerMainActivity.class, dashboard).setup().get();
    }

    /** Lets the app's background work end, then stops the server. */
    @Override
    public void close() {
        try {
            settle();
        } finally {
            server.stop();
        }
    }

    /**
     * The host's part of a login: the permissions the first screen asks for granted (location, storage,
     * calendar), GPS provider on with a known fix, Google Play services and Play Store installed.
     */
    public static void host() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CALENDAR);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(4.6097);
        fix.setLongitude(-74.0817);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        for (String pkg : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {googleSignature()};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Play services and the Play Store are signed by Google: the client library (play-services-basement
     * 17.0.0) checks them against its list of Google certificates, of which this is the first.
     */
    private static Signature googleSignature() {
        try {
            Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
            certificates.setAccessible(true);
            Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
            bytes.setAccessible(true);
            return new Signature((byte[]) bytes.invoke(Array.get(certificates.get(null), 0)));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fills the login form as a user does and taps "sign in": the URL field loses focus (the app asks the
     * server for its providers), the provider is picked from the spinner once it is filled.
     */
    public static void signIn(AddAccountActivity form, String url, String provider, String user, String password) {
        EditText urlField = form.findViewById(R.id.txtURL);
        urlField.requestFocus();
        urlField.setText(url);
        form.findViewById(R.id.txtUsername).requestFocus();
        Spinner providers = form.findViewById(R.id.authentication_type);
        until(() -> position(providers, provider) >= 0, "the provider " + provider + " in the list");
        providers.setSelection(position(providers, provider));
        ((EditText) form.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) form.findViewById(R.id.txtPswd)).setText(password);
        form.findViewById(R.id.btnAddAccount).performClick();
    }

    private static int position(Spinner spinner, String item) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the visible view that shows the text (e.g. a button without an id). */
    public static void tap(Activity activity, int text) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        if (view == null) {
            throw new AssertionError("no view shows " + activity.getString(text));
        }
        view.performClick();
    }

    /** The activity's window shows the text (a label, button or in-app message). */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits until the app runs no AsyncTask and no server call, and has run what they handed to the main
     * thread (which may start more).
     */
    public static void settle() {
        do {
            until(LoggedIn::quiet, "the app's background work to end");
            shadowOf(Looper.getMainLooper()).idle();
        } while (!quiet());
    }

    private static boolean quiet() {
        try {
            Field client = RetrofitClient.class.getDeclaredField("retrofit");
            client.setAccessible(true);
            Retrofit retrofit = (Retrofit) client.get(null);
            Dispatcher calls = retrofit == null ? null : ((OkHttpClient) retrofit.callFactory()).dispatcher();
            return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                    && (calls == null || calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper and polls the condition every 20 ms, for at most 20 s. */
    public static void until(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
