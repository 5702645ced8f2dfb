package co.com.dordavel.aflsnew.onsite_981.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * GPS state checks.
 */
public class GpsUtils {

    private GpsUtils() {
    }

    /**
     * The GPS location provider is enabled.
     */
    public static boolean isGpsActive(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
