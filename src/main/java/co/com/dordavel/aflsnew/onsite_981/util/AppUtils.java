/*
 * Keeps no state of its own apart from constants. Its helpers read and write
 * SharedPreferencesEditor keys shared with the rest of the app, such as "colorImage" for the
 * company colour and "isConnectedToNetwork" for the online flag. Where no context is passed, they
 * take the application context or current activity from FieldServiceApplication. The alarm helpers
 * come in set/stop pairs that share a receiver class and request code, so each stop call cancels
 * the alarm its set call made. checkConnectionInternet and showSnackBar move their work to the
 * main thread, so they can be called from any thread.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.location.service.LocationService;
import co.com.dordavel.aflsnew.onsite_981.monitor.StatusServicesJob;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.receiver.SyncAlarmReceiver;
import co.com.dordavel.aflsnew.onsite_981.receiver.VerifyCountAlarmReceiver;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.AddAccountActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the whole app: company colour, online state, alarms and services,
 * keyboard, layout, maps and device information.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    private static final String CONNECTION_PROBE_URL = "https://www.google.com:443/";
    /**
     * The request codes keep the pending intents of the sync and count alarms apart. Set and stop
     * must use the same code to reach the same alarm.
     */
    private static final int SYNC_ALARM_REQUEST_CODE = 1001;
    private static final int COUNT_ALARM_REQUEST_CODE = 1002;
    /**
     * The intervals are 30 minutes = 1,800,000 ms for sync and 5 minutes = 300,000 ms for the
     * count check.
     */
    private static final long SYNC_ALARM_INTERVAL = TimeUnit.MINUTES.toMillis(30);
    private static final long COUNT_ALARM_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private AppUtils() {
    }

    // ---- device ----

    public static boolean isAndroidOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static String getManufacturerPhone() {
        return Build.MANUFACTURER;
    }

    public static String getModelPhone() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        // For example "13 (API 33)".
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getCurrentLenguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void checkMemoryStatus() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap in KB: a 64 MB total with 16 MB free logs 49152 KB.
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        Log.d(TAG, "Memory used " + usedKb + " KB of " + runtime.maxMemory() / 1024 + " KB");
    }

    /**
     * Battery charge as text, e.g. "80%".
     */
    public static String getBatteryLevelToPercentFormat(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Without a battery service the level is reported as 0, giving "0%".
        int level = batteryManager != null ? batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0;
        return level + "%";
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout. Large and xlarge screens count as tablets;
        // normal and small ones do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getPixelsFromDPs(Context context, int dps) {
        // dp times screen density, rounded: 16 dp at density 2.0 gives 32 px, and 3 dp at 1.5
        // gives 4.5, rounded to 5.
        return Math.round(dps * context.getResources().getDisplayMetrics().density);
    }

    /**
     * {width, height} of the display in pixels.
     */
    public static int[] getMetricsFromDisplay() {
        DisplayMetrics metrics = FieldServiceApplication.getAppContext().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, and that becomes
            // false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Google Play services available; otherwise shows the resolution dialog when there is one.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Problems the user can resolve, such as outdated services, get the platform dialog;
            // others are only logged. Both paths return false.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "Google Play services not supported");
            }
            return false;
        }
        return true;
    }

    // ---- permissions ----

    /**
     * True when the permission is NOT granted.
     */
    public static boolean checkSinglePermission(Activity activity, String permission) {
        // The sense is inverted: true means the permission still has to be requested.
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the fine location permission is granted.
     */
    public static boolean checkPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- company colour ----

    /**
     * The company colour (pref "colorImage"); the app's primary colour when none is stored.
     */
    private static int getCompanyColor() {
        int color = SharedPreferencesEditor.getInt("colorImage");
        // 0 is the not-set value, so a stored 0 can never select a colour.
        if (color == 0) {
            color = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.colorPrimary);
        }
        return color;
    }

    public static void changeColorActionBar(View bar) {
        bar.setBackgroundColor(getCompanyColor());
    }

    /**
     * Tints an image view, button, drawable or view background with the company colour and
     * returns the same object. A shape keeps its fill and gets a border in that colour, so the
     * text or icon its callers colour on it stays visible.
     */
    public static <T> T changeColorImage(T target) {
        int color = getCompanyColor();
        // Checks run in order and the first matching type wins. GradientDrawable must come before
        // Drawable, and View comes last, since ImageView is a View and GradientDrawable a
        // Drawable.
        if (target instanceof FloatingActionButton) {
            ((FloatingActionButton) target).setColorNormal(color);
        } else if (target instanceof ImageView) {
            ((ImageView) target).setColorFilter(color);
        } else if (target instanceof GradientDrawable) {
            ((GradientDrawable) target).setStroke(getPixelsFromDPs(FieldServiceApplication.getAppContext(), 2), color);
        } else if (target instanceof Drawable) {
            ((Drawable) target).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        } else if (target instanceof View) {
            ((View) target).setBackgroundColor(color);
        }
        // Returning the argument lets callers tint and use an object in one expression.
        return target;
    }

    public static void changeColorText(TextView textView) {
        textView.setTextColor(getCompanyColor());
    }

    /**
     * Drawer item title in the company colour when selected, plain otherwise.
     */
    public static void changeColorText(boolean selected, MenuItem item) {
        // String.valueOf drops any span left from an earlier selection, so deselecting restores
        // the plain title.
        String title = String.valueOf(item.getTitle());
        if (selected) {
            SpannableString spannable = new SpannableString(title);
            // The span covers the whole title, from 0 to its length.
            spannable.setSpan(new ForegroundColorSpan(getCompanyColor()), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.setTitle(spannable);
        } else {
            item.setTitle(title);
        }
    }

    // ---- online state ----

    public static void settingsOnline() {
        // This flag and the one written below are read by initMessageOnline and by screens that
        // check it before calling the server.
        SharedPreferencesEditor.putBoolean("isConnectedToNetwork", true);
    }

    public static void settingsOffline() {
        SharedPreferencesEditor.putBoolean("isConnectedToNetwork", false);
    }

    /**
     * Shows the offline banner (lblMessageOnline) of the activity while offline, hides it online.
     * Activities without the banner are left alone.
     */
    public static void initMessageOnline(Activity activity) {
        if (activity == null) {
            return;
        }
        TextView lblMessageOnline = activity.findViewById(R.id.lblMessageOnline);
        // Layouts without the banner return null here, so the call does nothing on those
        // activities.
        if (lblMessageOnline == null) {
            return;
        }
        lblMessageOnline.setText(R.string.message_offline);
        // The text is set on every call; only visibility follows the flag.
        lblMessageOnline.setVisibility(SharedPreferencesEditor.getBoolean("isConnectedToNetwork") ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the probe page in a hidden WebView; util.WebViewClient answers the listener's
     * sendResultConnection. The WebView is built on the main thread, whatever the caller's.
     */
    public static void checkConnectionInternet(Context context, WebViewClient.VerifyConnectionListener listener) {
        // A WebView must be created and driven on the main thread, so the whole setup is posted
        // there.
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView finishedView, String url) {
                    super.onPageFinished(finishedView, url);
                    // Destroy is posted rather than run inline, so the WebView is not torn down
                    // while its own callback is still running.
                    new Handler(Looper.getMainLooper()).post(finishedView::destroy);
                }
            };
            webViewClient.setConnectionListener(listener);
            // The WebView is never attached to a layout; it exists only to load the probe page.
            WebView view = new WebView(context);
            view.setWebViewClient(webViewClient);
            view.loadUrl(CONNECTION_PROBE_URL);
        });
    }

    /**
     * Shows the message on the current activity, from any thread.
     */
    public static void showSnackBar(String message) {
        Activity activity = FieldServiceApplication.getCurrentActivity();
        // With no registered activity the message is dropped.
        if (activity == null) {
            return;
        }
        // A snack bar must be shown on the UI thread. android.R.id.content is the activity's
        // content root, which serves as its anchor.
        activity.runOnUiThread(() ->
                Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show());
    }

    // ---- sync ----

    public static boolean isFirstSync() {
        return LastRequestPreferenceManager.getInstance(FieldServiceApplication.getContext()).getFirstSync();
    }

    /**
     * A sync may be requested only while no FullSync/upload request is counted as in flight
     * (countSync is raised per request and reset to 0 when it ends).
     */
    public static boolean checkCountSync() {
        // For example, while one upload is counted the value is 1 and this returns false; once it
        // is reset to 0 it returns true.
        return SharedPreferencesEditor.getCountSync() == 0;
    }

    /**
     * Server version (pref "app_Version") is 9.10 or later; an unknown version counts as later.
     */
    public static boolean isVersion_9_10_or_higher() {
        String version = SharedPreferencesEditor.getString("app_Version");
        // A missing or blank preference counts as a recent server.
        if (version == null || version.trim().isEmpty()) {
            return true;
        }
        int[] minimum = {9, 10};
        // Compares numbers part by part. "9.2": 9 equals 9, then 2 < 10, so false. "9.10.3": 9 and
        // 10 match, the loop ends, so true. "10.0": 10 > 9, so true. "9": the missing second part
        // counts as 0, so false.
        String[] parts = version.trim().split("\\.");
        try {
            for (int i = 0; i < minimum.length; i++) {
                int part = i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
                if (part != minimum[i]) {
                    return part > minimum[i];
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric part such as in "9.x" is treated as a recent version.
            return true;
        }
        return true;
    }

    // ---- alarms and services ----

    /**
     * Repeating alarm that fires SyncAlarmReceiver every 30 minutes. Setting it again replaces the
     * previous one, so it is safe to call on every start.
     */
    public static void setupSyncAlarm(Context context) {
        setupAlarm(context, SyncAlarmReceiver.class, SYNC_ALARM_REQUEST_CODE, SYNC_ALARM_INTERVAL);
    }

    /**
     * Repeating alarm that fires VerifyCountAlarmReceiver every 5 minutes.
     */
    public static void setupCountAlarm(Context context) {
        setupAlarm(context, VerifyCountAlarmReceiver.class, COUNT_ALARM_REQUEST_CODE, COUNT_ALARM_INTERVAL);
    }

    public static void stopSyncAlarm(Context context) {
        stopAlarm(context, SyncAlarmReceiver.class, SYNC_ALARM_REQUEST_CODE);
    }

    public static void stopCountAlarm(Context context) {
        stopAlarm(context, VerifyCountAlarmReceiver.class, COUNT_ALARM_REQUEST_CODE);
    }

    private static PendingIntent getAlarmIntent(Context context, Class<?> receiver, int requestCode) {
        Intent intent = new Intent(context, receiver);
        // The same receiver and request code yield the same PendingIntent, which lets stopAlarm
        // cancel what setupAlarm scheduled. FLAG_UPDATE_CURRENT reuses the existing intent instead
        // of making a new one.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void setupAlarm(Context context, Class<?> receiver, int requestCode, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The first alarm fires one interval from now, then repeats. RTC_WAKEUP wakes the
            // device, and since API 19 the platform treats repeating alarms as inexact.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
                    getAlarmIntent(context, receiver, requestCode));
        }
    }

    private static void stopAlarm(Context context, Class<?> receiver, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(getAlarmIntent(context, receiver, requestCode));
        }
    }

    public static boolean isServiceRun(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) FieldServiceApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Matches by full class name against the running services the platform reports.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void startService(Class<?> serviceClass) {
        Context context = FieldServiceApplication.getAppContext();
        // Starting a service that is already running delivers another start to it; no second
        // instance is made.
        context.startService(new Intent(context, serviceClass));
    }

    /**
     * Starts the background work of a logged-in specialist: location tracking and the job that
     * keeps it in line with the availability.
     */
    public static void fireServicesApp(Context context) {
        startService(LocationService.class);
        StatusServicesJob.scheduleJob();
    }

    public static void showNotification(int id, String title, String text) {
        Context context = FieldServiceApplication.getAppContext();
        // Posted on NotificationsManager.CHANNEL_ID, and auto-cancel removes it when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationsManager.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        // A notification already shown with the same id is replaced.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    // ---- account / navigation ----

    public static void removeAccount(Account account, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // Removal is asynchronous; the outcome arrives through the callback on the given handler.
        AccountManager.get(FieldServiceApplication.getAppContext()).removeAccount(account, activity, callback, handler);
    }

    /**
     * Opens the class as a new task (clearing the old one), passing the message to show.
     */
    public static void startNewMainActivity(AppCompatActivity activity, Class<?> activityClass, String message) {
        Intent intent = new Intent(activity, activityClass);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so back cannot return to
        // earlier screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AddAccountActivity.LOGIN_MGS_KEY, message);
        activity.startActivity(intent);
    }

    /**
     * Finishes the current activity's task and ends the process.
     */
    public static void finishAndExit() {
        Activity activity = FieldServiceApplication.getCurrentActivity();
        if (activity != null) {
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity.
            activity.finishAffinity();
        }
        // Ends the process straight away; nothing after this call runs.
        System.exit(0);
    }

    // ---- keyboard ----

    public static void showKeyBoard(Activity activity, EditText editText) {
        // Focus comes first so that the keyboard attaches to this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so nothing is hidden.
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyBoard(activity);
    }

    // ---- layout ----

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // The cast needs the view's params to be MarginLayoutParams. requestLayout makes the new
        // margins take effect.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.requestLayout();
    }

    public static void setMarginsLine(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    public static void setLayoutBelow(View view, int anchorId) {
        addRelativeRule(view, RelativeLayout.BELOW, anchorId);
    }

    public static void setLayoutRightOf(View view, int anchorId) {
        addRelativeRule(view, RelativeLayout.RIGHT_OF, anchorId);
    }

    private static void addRelativeRule(View view, int verb, int anchorId) {
        // Works only for children of a RelativeLayout. setLayoutParams triggers a new layout with
        // the added rule.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(verb, anchorId);
        view.setLayoutParams(params);
    }

    // ---- text ----

    public static String ucFirstCharacter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // For example "casa" becomes "Casa". Upper-casing uses the default locale.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static Spanned fromHtml(String html) {
        // From API 24 a mode is required; legacy mode keeps the paragraph handling of the older
        // one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static boolean isEmailValid(String email) {
        // null gives false instead of reaching the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String encodeUrl(String text) {
        try {
            // Form encoding: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the encoding is rejected, the text is returned unchanged.
            return text;
        }
    }

    public static float roundFloat(float value, int decimals) {
        // Float.toString gives the shortest decimal text, so 2.675f is rounded from "2.675" to
        // 2.68. Building from the float's binary value would give 2.67499… and 2.67.
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }

    // ---- maps ----

    /**
     * Pref "MapsProvider": 1 OSM/Nominatim, 2 OSM/ArcGIS, other Google; 0 when not set.
     */
    public static int getMapsProvider() {
        try {
            // A non-numeric value gives 0; " 2 " parses to 2 after the trim.
            return Integer.parseInt(SharedPreferencesEditor.getString("MapsProvider").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Value of the Static Maps "channel" parameter.
     */
    public static String getCahnnel(Context context) {
        return context.getPackageName();
    }

    /**
     * First address of a geocoding answer: 1 Nominatim, 2 ArcGIS (reverse or candidates), 3 Google.
     * Null when the answer holds none.
     */
    public static Address getAddressFrom(JSONObject response, int provider) {
        if (response == null) {
            return null;
        }
        String line;
        double latitude;
        double longitude;
        // A Nominatim reply carries display_name, lat and lon at the top level.
        if (provider == 1) {
            line = response.optString("display_name");
            latitude = response.optDouble("lat");
            longitude = response.optDouble("lon");
        } else if (provider == 2) {
            JSONObject location;
            // An "address" object marks a reverse-geocoding reply; otherwise the reply is a search
            // with a candidates array.
            JSONObject reverseAddress = response.optJSONObject("address");
            if (reverseAddress != null) {
                line = reverseAddress.optString("Match_addr");
                // When Match_addr is empty, the long label is used instead.
                if (line.isEmpty()) {
                    line = reverseAddress.optString("LongLabel");
                }
                location = response.optJSONObject("location");
            } else {
                JSONArray candidates = response.optJSONArray("candidates");
                // Only the first candidate is used; an empty or missing array gives null.
                JSONObject candidate = candidates != null ? candidates.optJSONObject(0) : null;
                if (candidate == null) {
                    return null;
                }
                line = candidate.optString("address");
                location = candidate.optJSONObject("location");
            }
            if (location == null) {
                return null;
            }
            // ArcGIS puts longitude in x and latitude in y.
            latitude = location.optDouble("y");
            longitude = location.optDouble("x");
        } else {
            // Google replies nest the point in results[0].geometry.location. result is non-null
            // whenever location is, so reading formatted_address below cannot fail.
            JSONArray results = response.optJSONArray("results");
            JSONObject result = results != null ? results.optJSONObject(0) : null;
            JSONObject geometry = result != null ? result.optJSONObject("geometry") : null;
            JSONObject location = geometry != null ? geometry.optJSONObject("location") : null;
            if (location == null) {
                return null;
            }
            line = result.optString("formatted_address");
            latitude = location.optDouble("lat");
            longitude = location.optDouble("lng");
        }
        // optString gives "" and optDouble gives NaN for missing keys, so a reply lacking any of
        // the three values yields no address.
        if (line.isEmpty() || Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return null;
        }
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * Navigation to the point in Waze, or Waze's store page when it cannot be opened.
     */
    public static void openWaze(Context context, LatLng destination) {
        try {
            // ll carries latitude then longitude, and navigate=yes starts routing straight away.
            String url = "waze://?ll=" + destination.latitude + "," + destination.longitude + "&navigate=yes";
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
        }
    }

    /**
     * Directions in Google Maps from origin (null: current position) to destination, with the
     * travel mode letter (d, w, r; null: the app's default); its store page when it is missing.
     */
    public static void openMaps(Context context, LatLng origin, LatLng destination, String mode) {
        // f=d asks for directions rather than a map view.
        StringBuilder url = new StringBuilder("http://maps.google.com/maps?f=d");
        if (origin != null) {
            url.append("&saddr=").append(origin.latitude).append(",").append(origin.longitude);
        }
        url.append("&daddr=").append(destination.latitude).append(",").append(destination.longitude);
        if (mode != null && !mode.isEmpty()) {
            url.append("&dirflg=").append(mode);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            // Naming the maps activity explicitly makes the start fail with
            // ActivityNotFoundException when that app is not installed, which leads to the store
            // fallback.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
        }
    }
}
