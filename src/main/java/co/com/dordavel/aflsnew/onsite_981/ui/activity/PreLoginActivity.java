/*
 * Entry screen shown before sign-in. When an account already exists it forwards straight to
 * DrawerMainActivity; otherwise it stays and offers manual login or a QR scan that carries server,
 * domain and username. Both paths share the isFromLoginOrQR flag and mapCredentialsQR, and both
 * check storage and calendar permissions before AddAccountActivity is opened. Location is asked as
 * a chain, each step triggered from onRequestPermissionsResult: a dialog, then foreground
 * location, then background location on Android 10 and later, then the storage set. Request codes
 * 124, 125 and 1 route the permission answers, and scan results come back under request code 0.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.utils.FileRequestUtils;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import com.devspark.appmsg.AppMsg;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PreLoginActivity extends AppCompatActivity {
    /**
     * Code 124 routes the storage and calendar answer, 125 every location answer and 1 the camera
     * answer. Scan results arrive separately in onActivityResult under request code 0.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private static final int REQUEST_LOCATION_PERMISSIONS = 125;
    private static final int MY_PERMISSIONS_REQUEST = 1;
    /**
     * Set true by gotoLogin and by a valid QR scan. Once it is set, the answer under code 124
     * moves straight on to AddAccountActivity.
     */
    private boolean isFromLoginOrQR = false;
    /**
     * Holds the credentials parsed from the last valid QR code. It stays null on the manual-login
     * path, so goToLoginFromQR then starts AddAccountActivity with no extras.
     */
    private Map<String, Object> mapCredentialsQR;
    /**
     * Assigned only in the no-account branch of onCreate and never cleared here.
     */
    public static Activity preLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Load Calligraphy Library to set different font types
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        FieldServiceApplication.setCurrentActivity(this);
        setContentView(R.layout.activity_pre_login);
        Context context = FieldServiceApplication.getContext();
        FieldServiceAccountManager accountManager = FieldServiceApplication.from(context).getAccountManager();
        Log.d("TRAZA_SALIR_SEESION ", "MAIN prelogin"+accountManager.getAccounts().isEmpty());
        // Any stored account skips this screen. The main drawer is started, and finishAffinity
        // closes this activity and those below it in the same affinity, so back does not return
        // here.
        if (!accountManager.getAccounts().isEmpty()) {

            Intent intent = new Intent(context, DrawerMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finishAffinity();

        } else {

            setContentView(R.layout.activity_pre_login);
            preLogin = this;

            // The location dialog is shown only on Android 6.0 and later and only when
            // AppUtils.checkSinglePermission returns true for fine location. checkPermisisions
            // reads a true result the same way, as the permission still being needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (AppUtils.checkSinglePermission(PreLoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showCustomDialogLocation();
                }
            }
        }
    }

    /**
     * Reads the managed app restrictions. Only the presence of url_server decides whether to jump
     * to AddAccountActivity, so dominio and username may arrive as null extras. The values use the
     * same extra keys as goToLoginFromQR, and this screen then finishes.
     */
    public void callRestrictions() {
        RestrictionsManager myRestrictionsMgr = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle appRestrictions = myRestrictionsMgr.getApplicationRestrictions();

        if (appRestrictions.containsKey("url_server")) {
            String server = appRestrictions.getString("url_server");
            String domain = appRestrictions.getString("dominio");
            String username = appRestrictions.getString("username");

            Intent intent = new Intent(PreLoginActivity.this, AddAccountActivity.class);
            intent.putExtra("url", server);
            intent.putExtra("authTokenType", domain);
            intent.putExtra("username", username);
            startActivity(intent);
            finish();

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the font set by initDefault to the
        // inflated views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Collects the storage and calendar permissions still missing and asks for them in one system
     * dialog under code 124. When all three are already granted nothing is requested, so no answer
     * arrives and the login step in onRequestPermissionsResult is not reached.
     */
    private void requestPermission() {
        List<String> permissions = new ArrayList<>();
        List<String> permissionsRequest = new ArrayList<>();


        //permissions need Storage
        if (!addPermission(permissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsRequest.add("WRITE STORAGE");
        }

        if (!addPermission(permissions, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsRequest.add("READ STORAGE");
        }

        if (!addPermission(permissions, Manifest.permission.WRITE_CALENDAR)) {
            permissionsRequest.add("Write CALENDAR");
        }


        if (permissions.size() > 0) {
            if (permissionsRequest.size() > 0) {
                Log.d("permisos ", "You need to grant access to " + permissionsRequest.get(0));
            }

            requestPermissions(permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

        }
    }


    /**
     * Builds the dialog on the UI thread from information_background_location. Its add button is
     * the only path into the location permission chain, so if that view is absent the dialog shows
     * but nothing is requested.
     */
    private void showCustomDialogLocation() {

        runOnUiThread(() -> {
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(PreLoginActivity.this).inflate(R.layout.information_background_location, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(PreLoginActivity.this);
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();

            Button btnAceptar = dialogView.findViewById(R.id.add);
            if (btnAceptar != null) {
                btnAceptar.setOnClickListener((view) -> {
                    acceptLocationPermissions();
                    alertDialog.dismiss();
                });
            }

            alertDialog.show();
        });

    }

    /**
     * Android 10 (Q) and later use the two-step foreground-then-background flow; older versions
     * ask for fine location alone.
     */
    private void acceptLocationPermissions(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestPermisionBackgroundLocation();
        } else {
            requestPermisionLocation();
        }
    }

    /**
     * In a normal run this is called twice. First, fine and coarse location are missing and are
     * requested under 125. When onRequestPermissionsResult calls again with both granted, the list
     * is empty and background location is added. If background location is already granted too,
     * nothing is requested and the chain stops there.
     */
    public void requestPermisionBackgroundLocation() {
        List<String> permissions = new ArrayList<>();
        List<String> permissionsRequest = new ArrayList<>();

        //Location
        if (!addPermission(permissions, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionsRequest.add("ACCESS_FINE_LOCATION");
        }
        if (!addPermission(permissions, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionsRequest.add("ACCESS_COARSE_LOCATION");
        }
        // Android 11 and later grant background location only in a request of its own, once
        // foreground location is granted, so it is asked when nothing else is.
        if (permissions.isEmpty() && !addPermission(permissions, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            permissionsRequest.add("ACCESS_BACKGROUND_LOCATION");
        }

        if (permissions.size() > 0) {

            if (permissionsRequest.size() > 0) {
                Log.d("permisos ", "You need to grant access to " + permissionsRequest.get(0));
            }

            requestPermissions(permissions.toArray(new String[permissions.size()]),
                    REQUEST_LOCATION_PERMISSIONS);

        }
    }

    /**
     * Asks for fine location alone under code 125. When it is already granted no request is made,
     * so the storage step that follows a location answer is not reached from this path.
     */
    public void requestPermisionLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(PreLoginActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSIONS);
            }
        }
    }

    /**
     * Appends the permission only when it is not granted. Returns true when granted, otherwise the
     * system's rationale flag, so false means missing and either never asked or denied without
     * further prompts.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }

    private boolean checkPermissionCamera(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    //qr
    public void scanCodeQr(View v) {
        // Scanning depends on the Play Services check; if that check fails, nothing happens here.
        // Without camera access, the scanner opens only after a granted answer arrives under code
        // 1.
        if (AppUtils.checkPlayServices(this)) {
            if (checkPermissionCamera(FieldServiceApplication.getContext())) {
                showCameraQR();
            } else {
                requestPermisionCamera();
            }
        }
    }

    /**
     * Launches the ZXing capture screen in QR mode with request code 0, which onActivityResult
     * matches; the SCAN_RESULT extra carries the decoded text.
     */
    public void showCameraQR() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("QR_SCAN_MODE", "QR_CODE_MODE");
        intent.setPackage("co.com.dordavel.aflsnew.onsite_981.ui.activity");
        intent.setAction("com.google.zxing.client.android.SCAN");
        startActivityForResult(intent, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // This answer is acted on whatever the user chose. With the flag set it always
                // goes on to AddAccountActivity, even if some permissions were denied.
                if(isFromLoginOrQR)
                    goToLoginFromQR();
                break;

            case MY_PERMISSIONS_REQUEST:
                // Only the first result is checked, since the camera is the only permission asked
                // under this code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    showCameraQR();
                break;

            case REQUEST_LOCATION_PERMISSIONS:
                // Once foreground location is granted on Android 10 and later, background location
                // is asked next; after that answer, whatever it is, the storage permissions follow.
                boolean askedBackground = Arrays.asList(permissions).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                // Example on Android 10 and later: the first answer grants fine location and has
                // no background entry, so background location is asked. The second answer contains
                // background location, so the storage request follows even if it was denied. A
                // denial at the first step ends the chain.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && !askedBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestPermisionBackgroundLocation();
                } else if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || askedBackground)) {
                    requestPermission();
                }
                break;

        }
    }

    /**
     * Opens AddAccountActivity without extras and without finishing, so back returns here. Unlike
     * goToLoginFromQR, it depends on the Play Services check.
     */
    private void showLogin() {
        if (AppUtils.checkPlayServices(this)) {
            Intent intent = new Intent(this, AddAccountActivity.class);
            startActivity(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the QR scan. A scan that ends with any result other than RESULT_OK is
        // ignored without a message.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("SCAN_RESULT");
                Log.d("Resutl scan", result);

                if (JSONUtils.isJSONValid(result)) {
                    try {
                        mapCredentialsQR = JSONUtils.jsonString2Map(result);
                        // All three keys must be present and non-null. Otherwise the same
                        // invalid-code alert shown for malformed JSON appears, and the flag stays
                        // unchanged.
                        if (mapCredentialsQR.get("server") != null && mapCredentialsQR.get("domain") != null && mapCredentialsQR.get("username") != null) {
                            isFromLoginOrQR = true;
                            if(!checkPermisisions())
                                requestPermission();
                            else
                                goToLoginFromQR();
                        } else
                            NotificationsManager.getInstance().createInAppMessageOverlay(PreLoginActivity.this, getResources().getString(R.string.code_qr_invalid), AppMsg.STYLE_ALERT);
                    } catch (JSONException e) {
                        NotificationsManager.getInstance().createInAppMessageOverlay(PreLoginActivity.this, getResources().getString(R.string.code_qr_invalid), AppMsg.STYLE_ALERT);
                    }
                } else {

                    NotificationsManager.getInstance().createInAppMessageOverlay(PreLoginActivity.this, getResources().getString(R.string.code_qr_invalid), AppMsg.STYLE_ALERT);

                }
            }
        }
    }

    /**
     * The casts require server, domain and username to be strings in the parsed map; any other
     * type throws ClassCastException. finish removes this screen, so back from the login screen
     * does not return to it.
     */
    private void goToLoginFromQR() {
        Intent intent = new Intent(PreLoginActivity.this, AddAccountActivity.class);
        if (mapCredentialsQR != null && mapCredentialsQR.get("server") != null) {
            intent.putExtra("url", (String) mapCredentialsQR.get("server"));
            intent.putExtra("authTokenType", (String) mapCredentialsQR.get("domain"));
            intent.putExtra("username", (String) mapCredentialsQR.get("username"));

        }
        startActivity(intent);
        finish();
    }
    //end qr

    public void gotoLogin(View v) {
        isFromLoginOrQR = true;
        if(!checkPermisisions())
            requestPermission();
        else
            showLogin();
    }

    /**
     * Returns true only when none of the three storage and calendar permissions is reported as
     * needed; the first needed one returns false.
     */
    private boolean checkPermisisions(){
        if(AppUtils.checkSinglePermission(PreLoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return false;

        if(AppUtils.checkSinglePermission(PreLoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
            return false;

        if(AppUtils.checkSinglePermission(PreLoginActivity.this, Manifest.permission.WRITE_CALENDAR))
            return false;

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileRequestUtils.createAppFolders();
    }

    /**
     * Requests only when the camera is not yet granted. The answer comes back under code 1 and
     * opens the scanner if granted.
     */
    public void requestPermisionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(PreLoginActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                                Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST);
            }
        }
    }
}
