package co.com.dordavel.aflsnew.onsite_981.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Current position from the platform LocationManager (network and GPS providers). The last known
 * fix is read on creation and on every getLocation call, and updates keep it current until
 * stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

    private static final long MIN_TIME_UPDATES = 1000 * 10;
    private static final float MIN_DISTANCE_UPDATES = 10;

    private final Context context;
    private final LocationManager locationManager;
    private boolean providerEnabled;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    /**
     * Requests updates from the enabled providers and returns the newest known fix, or null when
     * there is none or the location permission is not granted.
     */
    public Location getLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            providerEnabled = false;
            return location;
        }
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        providerEnabled = networkEnabled || gpsEnabled;
        if (networkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this, Looper.getMainLooper());
            updateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        }
        if (gpsEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this, Looper.getMainLooper());
            updateLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
        return location;
    }

    /** Keeps the newer of the current fix and the given one. */
    private void updateLocation(Location newLocation) {
        if (newLocation != null && (location == null || newLocation.getTime() >= location.getTime())) {
            location = newLocation;
        }
    }

    /** True when a provider is enabled and a fix is known. */
    public boolean canGetLocation() {
        return providerEnabled && location != null;
    }

    /** Only valid while canGetLocation() is true. */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
