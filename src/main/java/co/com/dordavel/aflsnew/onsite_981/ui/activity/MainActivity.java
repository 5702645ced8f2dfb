/*
 * Performs one-time startup work and finishes immediately, without a layout of its own. On a fresh
 * creation it sets the font and a global exception handler and registers the context. If an
 * account exists, it schedules the sync and count alarms and starts LocationService when that
 * service is not running. It then resets the sync counter, checks the installed version and hands
 * off to MainStarterTask. The version check compares the stored name and build with the installed
 * package; a first run or any difference stores the new values and removes the user account.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Account.Accounts;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.location.service.LocationService;
import co.com.dordavel.aflsnew.onsite_981.task.MainStarterTask;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.ObjectUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.TopExceptionHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned only when onCreate runs with no saved state.
     */
    MainStarterTask starter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreation with saved state none of the startup work runs, including finish.
        if (savedInstanceState == null) {

            CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
            starter = new MainStarterTask();

            // Installed before the remaining startup calls, so uncaught exceptions on threads
            // without their own handler go to TopExceptionHandler.
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler());
            FieldServiceApplication.setContext(this.getApplicationContext());
            FieldServiceApplication.setCurrentActivity(this);
            if (!ObjectUtils.isNull(AccountsFacade.getAccount()))
            {
                AppUtils.setupSyncAlarm(FieldServiceApplication.getAppContext());
                AppUtils.setupCountAlarm(FieldServiceApplication.getAppContext());
                //Si el servicio de localizacion no esta corriendo...
                if (!AppUtils.isServiceRun(LocationService.class))
                    //lanzar el servicio.
                    AppUtils.fireServicesApp(this);
            }
            // The sync counter is reset to 0 on every fresh launch.
            SharedPreferencesEditor.putInt("countSync",0);

            // The starter task runs whatever the version check decides.
            this.validateNewVersion();
            starter.execute(this);
            finish();

        }
    }

    private void validateNewVersion() {

        PackageInfo pInfo;
        String versionName;
        String versionCode;
        String appVersion;
        String appBuild;

        try {
            pInfo = FieldServiceApplication.getAppContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            SharedPreferences preferencia = this.getSharedPreferences("versionApp", Context.MODE_PRIVATE);
            // The default "0" marks a version that was never stored.
            appVersion = preferencia.getString("appVersion", "0");
            appBuild = preferencia.getString("appBuild", "0");
            versionName = pInfo.versionName;

            // The numeric build is turned into a String so it compares with the stored string.
            versionCode = String.valueOf(pInfo.versionCode);

            // Example: stored "2.1"/"15" against installed "2.1"/"16" differs in build and logs
            // out. Identical pairs only log.
            if(appVersion.equals("0")){
                //Sin version guardada: se guarda la actual y se cierra la sesion.
                this.newVersionLogout(versionName, versionCode);
            }
            else{
                if(appVersion.equals(versionName)){
                    if(appBuild.equals(versionCode)){
                        Log.d("Version", "Misma Version, Mismo Build");
                    }
                    else{
                        this.newVersionLogout(versionName, versionCode);
                    }

                }
                else{
                    this.newVersionLogout(versionName, versionCode);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is stored and no logout happens.
            e.printStackTrace();
        }
    }

    private void newVersionLogout(String versionName, String versionCode){
        //Guardar la version de la aplicacion y cerrar la sesion de Android Accounts.
        SharedPreferences preferences = this.getSharedPreferences("versionApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appVersion", versionName);
        editor.putString("appBuild",versionCode);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        Log.d("newVersionLogout", String.valueOf(versionName));
        // The removal result is ignored; once the callback fires, finishAndExit is called.
        Accounts.getInstance().removeUserAccount(this, future -> AppUtils.finishAndExit());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setCurrentActivity(this);
    }
}
