/*
 * Runs once per process to set up shared state. onCreate stores the application context in a
 * static field, builds the Dagger component from a ContextProvider and an AccountsProvider,
 * injects accountManager, creates the notification channel on Android 8.0 and later, and registers
 * the job creator. The static getters then give the context, current activity, date format and
 * provider client to code that has no Context of its own.
 */
package co.com.dordavel.aflsnew.onsite_981;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProviderClient;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDexApplication;

import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;
import co.com.dordavel.aflsnew.onsite_981.module.ApplicationComponent;
import co.com.dordavel.aflsnew.onsite_981.module.DaggerApplicationComponent;
import co.com.dordavel.aflsnew.onsite_981.module.library.AccountsProvider;
import co.com.dordavel.aflsnew.onsite_981.module.library.ContextProvider;
import co.com.dordavel.aflsnew.onsite_981.monitor.MonitorStatusService;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import com.evernote.android.job.JobManager;

import java.text.SimpleDateFormat;

import javax.inject.Inject;

public class FieldServiceApplication extends MultiDexApplication {
    /**
     * Static so that code without a Context can reach it; it stays null until onCreate or
     * setContext runs.
     */
    private static Context context; //NOSONAR
    /**
     * Holds the activity last passed to setCurrentActivity, or null if none has been passed yet.
     */
    private static AppCompatActivity mCurrentActivity; //NOSONAR

    private ApplicationComponent applicationComponent;
    @Inject
    FieldServiceAccountManager accountManager;

    /**
     * The cast succeeds only when this class is the app's declared application class.
     */
    public static FieldServiceApplication from(Context context) {
        return (FieldServiceApplication) context.getApplicationContext();
    }

    public static Context getAppContext() {
        return FieldServiceApplication.context;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context contexto) {
        context = contexto;
    }

    public static AppCompatActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static void setCurrentActivity(AppCompatActivity activity) {
        mCurrentActivity = activity;
    }

    /**
     * Builds a new formatter on each call, so callers never share one; needs the static context to
     * be set already.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(getContext().getString(R.string.formatDate));
    }

    /**
     * The caller owns the returned client and must release it; the result is null if no provider
     * matches the authority.
     */
    public static ContentProviderClient getProvider() {
        return context.getContentResolver()
                .acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        createComponent();
        // Must follow createComponent, because applicationComponent is null until that call.
        applicationComponent.inject(this);

        // NotificationChannel exists only from API 26, so older devices skip the channel.
        if (AppUtils.isAndroidOreo()) {
            createNotificationChannel();
        }

        // Registered at startup so the job library can build MonitorStatusService jobs whenever
        // the process starts.
        JobManager.create(this).addJobCreator(new MonitorStatusService());
    }

    private void createNotificationChannel() {
            CharSequence name = "Location Gps";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("ArandaChannelNotification", name, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // getSystemService can return null, so the channel is created only when a manager
            // exists.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
    }

    private void createComponent() {
        applicationComponent = DaggerApplicationComponent.builder()
                .contextProvider(new ContextProvider(this))
                .accountsProvider(new AccountsProvider())
                .build();
    }

    public FieldServiceAccountManager getAccountManager() {
        return accountManager;
    }
}
