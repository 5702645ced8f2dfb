/*
 * Fills a read-only status screen from values that other code stores in EventLogger's static
 * fields, plus the current GPS provider state and the installed package's version name and code.
 * Everything is read once in onCreate, so the labels do not refresh while the screen stays open. A
 * null logged value shows as empty text rather than a placeholder.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.log.EventLogger;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Applications details - shows the last sync, activity, GPS status and version data
 */
public class SummaryActivity extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context and the current activity are stored before anything else,
        // because the label code below reads FieldServiceApplication.getAppContext().
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_summary);
        Toolbar toolbar = findViewById(R.id.toolbarGeneric);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_item_summary);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // As on the signature screen, a stored colour of 0 falls back to the theme green for the
        // status bar.
        int statusBarColor = SharedPreferencesEditor.getInt("colorImage");
        if (statusBarColor == 0) {
            statusBarColor = ContextCompat.getColor(FieldServiceApplication.getAppContext(),
                    R.color.green_rgb_pressed);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        TextView lblLogLastSyncDate = findViewById(R.id.lbl_last_sync);
        TextView lblLogLastActivity = findViewById(R.id.lbl_last_activity);
        TextView lblLogLastActivityDate = findViewById(R.id.lbl_date_last_activity);
        TextView lblLogLastGPSStatus = findViewById(R.id.lbl_gps_status);
        TextView lblLogLastSyncException = findViewById(R.id.lbl_last_sync_error);
        TextView lblVersionNumber = findViewById(R.id.lbl_version_number);
        TextView lblBuildNumber = findViewById(R.id.lbl_build_number);

        Context context = FieldServiceApplication.getAppContext();

        // Each optional EventLogger value is shown through the summary date format when present.
        // Otherwise the label is set explicitly to empty text, so a label never keeps its layout
        // value.
        if (EventLogger.lastSyncDate != null) {
            lblLogLastSyncDate.setText(DateFormat
                    .format(context.getString(R.string.date_format_sumarry), EventLogger.lastSyncDate));
        } else {
            lblLogLastSyncDate.setText("");
        }
        if (EventLogger.lastActivityRecognitionValue != null) {
            lblLogLastActivity.setText(EventLogger.lastActivityRecognitionValue);
        } else {
            lblLogLastActivity.setText("");
        }

        if (EventLogger.lastActivityRecognitionUpdate != null) {
            lblLogLastActivityDate.setText(DateFormat
                    .format(context.getString(R.string.date_format_sumarry),
                            EventLogger.lastActivityRecognitionUpdate));
        } else {
            lblLogLastActivityDate.setText("");
        }

        boolean enabled = false;

        // GPS shows as off when the location service is unavailable or the GPS provider is
        // disabled. Only that provider is checked, not network location.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        if (enabled) {
            lblLogLastGPSStatus.setText(R.string.lbl_log_gps_status_on);
        } else {
            lblLogLastGPSStatus.setText(R.string.lbl_log_gps_status_off);
        }

        if (EventLogger.lastSyncException != null) {
            lblLogLastSyncException.setText(EventLogger.lastSyncException);
        } else {
            lblLogLastSyncException.setText("");
        }
        // The version name and the numeric version code come from the package manager. If the
        // package is not found, both labels keep their layout text.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            lblVersionNumber.setText(pInfo.versionName);
            lblBuildNumber.setText(String.valueOf(pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, and it simply closes the screen.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen again as the current activity and restarts the online message
        // handling each time it returns to the foreground.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

}
