/*
 * Started service that requests fused location updates and hands the last location of each result
 * to ProcessPointFacade. onCreate registers on the Otto bus, reads the stored priority to choose
 * update intervals, then requests updates; an Integer posted on the bus repeats those last two
 * steps. onDestroy unregisters from the bus and removes the updates, leaving the client null so
 * later restarts of updates do nothing.
 */
package co.com.dordavel.aflsnew.onsite_981.location.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import co.com.dordavel.aflsnew.onsite_981.businessrule.LocationConfigurations;
import co.com.dordavel.aflsnew.onsite_981.entity.LocationConfiguration;
import co.com.dordavel.aflsnew.onsite_981.location.facade.ProcessPointFacade;
import co.com.dordavel.aflsnew.onsite_981.provider.BusProvider;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.squareup.otto.Subscribe;

public class LocationService extends Service {

    public static final String TAG = LocationService.class.getName();
    /**
     * Static, so it is shared by all instances: while one instance is registered, another created
     * later does not register.
     */
    private static boolean registerBus;


    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationRequest mLocationRequest;
    /**
     * Both values are milliseconds and stay at their default of zero until configureLocation
     * matches a known priority.
     */
    private long fastestUpdateInterval;
    private long minTimeForUpdate;

    private ProcessPointFacade processPointFacade;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.isAndroidOreo();

        registerEventBus();
        processPointFacade = new ProcessPointFacade();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // The intervals must be set before startLocationUpdates copies them into the request.
        configureLocation();
        startLocationUpdates();

    }

    protected void startLocationUpdates() {
        if (mFusedLocationProviderClient != null) {
            // Create the location request
            mLocationRequest = new LocationRequest();

            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            mLocationRequest.setInterval(minTimeForUpdate);

            mLocationRequest.setFastestInterval(fastestUpdateInterval);
            // Create LocationSettingsRequest object using location request
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            LocationSettingsRequest locationSettingsRequest = builder.build();

            // Check whether location settings are satisfied
            SettingsClient settingsClient = LocationServices.getSettingsClient(this);
            settingsClient.checkLocationSettings(locationSettingsRequest);

            // Callbacks run on the calling thread's looper; called from onCreate that is the main
            // thread, where the Toast in onLocationChanged is shown.
            mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Only the most recent location of a batch is handled; earlier ones in the same result
            // are dropped.
            onLocationChanged(locationResult.getLastLocation());
        }
    };


    public void onLocationChanged(Location location) {
        Toast.makeText(this, "Updated Location: " +
                Double.toString(location.getLatitude()) + "," +
                Double.toString(location.getLongitude()), Toast.LENGTH_SHORT).show();
        processPointFacade.onSendLocationChange(location, 0, true, false);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent, which
     * may then be null, is never read, and onCreate repeats the setup.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        stopLocationUpdates();
        stopForeground(true);
    }

    private void stopLocationUpdates() {
        if (mFusedLocationProviderClient != null) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            // With the client null, startLocationUpdates does nothing afterwards, even if called
            // again.
            mFusedLocationProviderClient = null;
        }
        mLocationRequest = null;
        mLocationCallback = null;
    }

    /**
     * Presets in milliseconds: high uses a 5 s interval and 10 s fastest interval, medium 15 s and
     * 30 s, low 30 s and 60 s.
     */
    public void configureHighPriority() {
        fastestUpdateInterval = 10000L;
        minTimeForUpdate = 5000L;
    }

    public void configureMediumPriority() {
        fastestUpdateInterval = 30000L;
        minTimeForUpdate = 15000L;
    }

    public void configureLowPriority() {
        fastestUpdateInterval = 60000L;
        minTimeForUpdate = 30000L;
    }


    public void configureLocation() {
        LocationConfiguration locationConfiguration = LocationConfigurations.getInstance().getlocationConfiguration();
        if (locationConfiguration != null) {
            // The stored priority is a long narrowed to int and matched against the
            // LocationRequest constants, e.g. PRIORITY_LOW_POWER selects the 30 s / 60 s preset;
            // any other value, or no configuration, leaves the current intervals as they are.
            switch (Long.valueOf(locationConfiguration.getPriority()).intValue()) {
                case LocationRequest.PRIORITY_HIGH_ACCURACY:
                    configureHighPriority();
                    break;
                case LocationRequest.PRIORITY_LOW_POWER:
                    configureLowPriority();
                    break;
                case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
                    configureMediumPriority();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Otto calls this for each Integer posted on the bus; the value is only logged, then the
     * priority is reread and a new request is made with the same callback.
     */
    @Subscribe
    public void resetServiceLocation(Integer event) {
        Log.d(TAG, String.valueOf(event));
        configureLocation();
        startLocationUpdates();
    }

    /**
     * The static flag keeps register and unregister paired, so each runs at most once per cycle.
     */
    public void registerEventBus() {
        if (!registerBus) {
            registerBus = true;
            BusProvider.getInstance().register(this);
        }
    }

    public void unregisterEventBus() {
        if (registerBus) {
            BusProvider.getInstance().unregister(this);
            registerBus = false;
        }
    }
}
