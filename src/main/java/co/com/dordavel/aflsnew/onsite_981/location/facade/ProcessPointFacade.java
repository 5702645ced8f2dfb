/*
 * Filters each incoming platform location before storing it. A point must beat the configured
 * accuracy, and later points are checked against elapsed time and a minimum distance that depends
 * on an activity guessed from speed. A point that fails is either dropped or saved marked as bad,
 * so the path can still be drawn. Saving goes through Locations only while Availabilities reports
 * availability now. The previous point and the last accuracy are kept between calls, and every
 * call that has a previous point rewrites the shared minimum-distance preference.
 */
package co.com.dordavel.aflsnew.onsite_981.location.facade;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Availabilities;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocationConfigurations;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Locations;
import co.com.dordavel.aflsnew.onsite_981.location.ActivityType;
import co.com.dordavel.aflsnew.onsite_981.location.metadata.Metadata;
import co.com.dordavel.aflsnew.onsite_981.location.model.Location;
import co.com.dordavel.aflsnew.onsite_981.log.DispatchLog;
import co.com.dordavel.aflsnew.onsite_981.log.LevelLog;
import co.com.dordavel.aflsnew.onsite_981.log.MessageLogger;
import co.com.dordavel.aflsnew.onsite_981.preference.LocationPreferencesManager;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class ProcessPointFacade {

    private static final String LOG_TAG = "ProcessPointFacade";
    private static final String LOCATION_ORIGIN = "Native Location Services";

    /**
     * Holds the minimum distance: configureDistanceFilter writes it and the distance checks read
     * it back.
     */
    LocationPreferencesManager mLocationPreferencesManager = LocationPreferencesManager.
            getInstance(FieldServiceApplication.getAppContext());
    private LocationConfigurations locationConfigurations;
    /**
     * Accuracy threshold; it stays 0 until a location configuration supplies one.
     */
    private long accuracy;
    /**
     * The point handled by the previous call, used as the reference for distance and time.
     */
    private Location locationLastSave;

    {
        locationConfigurations = LocationConfigurations.getInstance();
    }

    public void onSendLocationChange(android.location.Location location, double speed,
                                     boolean isLowendEnabled, boolean isBalancedEnabled) {

        // The accuracy is refreshed on every call. Without a configuration the previous value
        // stays, and with the starting 0 no point with a non-negative accuracy passes the filter.
        if (locationConfigurations != null && locationConfigurations.getlocationConfiguration() != null) {
            accuracy = locationConfigurations.getlocationConfiguration().getAccuracy();
        }

        final boolean filtredByAccuracy = filterByAccuracy(location);
        Location currentLocation = new Location(location);

        float distanceBetween = 0;
        Float distanceInMeters;
        if (filtredByAccuracy) {
            Log.d(LOG_TAG, String.valueOf(location));

            currentLocation.setBadPoint(false);
            currentLocation.setOrigin(LOCATION_ORIGIN);

            if (locationLastSave != null) {

                // The speed mapping always returns a constant, so the activity name is always set
                // on this path.
                final ActivityType activityType = obtainActivityFromLocation(speed);
                if (activityType != null) {
                    currentLocation.setActivityTypeName(activityType.getName());
                }
                // Runs before the distance checks so that they read the minimum distance for the
                // current activity.
                configureDistanceFilter(isLowendEnabled, isBalancedEnabled, activityType);
                distanceBetween = currentLocation.distanceTo(locationLastSave);

                if (activityType != ActivityType.IN_VEHICLE) {
                    //validacion del tiempo
                    long timeElapsed = calculateTimeElapsed(locationLastSave, currentLocation);
                    // Within a minute, a point is saved only when 1 ≤ distance < minimum;
                    // otherwise it is dropped. Example: on foot the minimum is 100, so a 40 m move
                    // after 30 s is saved and a 150 m move is dropped. When still the minimum is
                    // 1, so no point within a minute can be saved.
                    if (timeElapsed <= TimeUnit.MINUTES.toSeconds(1)) {

                        //solo se guarda si la distancia es menor a la minima y de al menos un metro
                        if (distanceBetween < mLocationPreferencesManager.getLocationPreferencesMinDistance()
                                && distanceBetween >= 1) {
                            currentLocation.setBadPoint(false);

                            setGoodLocationToBusinessRule(currentLocation, distanceBetween);
                        }
                    } else {
                        // After more than a minute, any move of at least 1 m is saved: as good
                        // inside the minimum distance and as bad beyond it.
                        if (distanceBetween >= 1) {

                            final boolean isWithinMinDistance = filterByMinDistance(location);
                            if (isWithinMinDistance) {
                                currentLocation.setBadPoint(false);
                                setGoodLocationToBusinessRule(currentLocation, distanceBetween);
                            } else {
                                //es un punto bueno pero se guarda para seguir graficando
                                currentLocation.setBadPoint(true);
                                setGoodLocationToBusinessRule(currentLocation, distanceBetween);
                            }
                        }
                    }
                } else {
                    // Vehicle points skip the time check, and moves under 1 m are dropped.
                    if (distanceBetween >= 1) {

                        final boolean isWithinMinDistance = filterByMinDistance(location);

                        if (isWithinMinDistance) {
                            currentLocation.setBadPoint(false);
                            setGoodLocationToBusinessRule(currentLocation, distanceBetween);
                        } else {
                            //es un punto good pero se guarda para seguir graficando
                            currentLocation.setBadPoint(true);
                            setGoodLocationToBusinessRule(currentLocation, distanceBetween);
                        }
                    }

                }
            } else {
                // With no previous point there is nothing to compare, so the first accurate point
                // is saved as good with distance 0.
                currentLocation.setBadPoint(false);
                setGoodLocationToBusinessRule(currentLocation, 0);
            }
        } else {
            //es un punto malo pero se guarda para seguir graficando
            currentLocation.setBadPoint(true);
            // A point that failed the accuracy filter is still saved as bad, with its distance
            // from the previous point, or 0 if there is none.
            distanceInMeters = locationLastSave != null ? locationLastSave.distanceTo(location) : 0f;
            setGoodLocationToBusinessRule(currentLocation, distanceInMeters);
        }
        // Every processed point becomes the reference, including ones that were dropped or marked
        // bad.
        locationLastSave = currentLocation;

    }

    /**
     * Obtiene el tiempo entre dos posiciones
     *
     * @param startLocal
     * @param endlocation
     * @return seconds
     */
    private long calculateTimeElapsed(Location startLocal, Location endlocation) {
        // The result is in whole seconds, truncated: 59,999 ms gives 59, which still counts as
        // within a minute. A clock that goes backwards gives a negative value.
        long mills = endlocation.getTime() - startLocal.getTime();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(mills);
        return seconds;
    }


    private ActivityType obtainActivityFromLocation(double speed) {
        // Below 1 is STILL, 1 to 4 inclusive is ON_FOOT and above 4 is IN_VEHICLE. Only NaN fails
        // every test and reaches UNKNOWN.
        if (speed < 1) {
            return ActivityType.STILL;
        } else if (speed >= 1 && speed <= 4) {
            return ActivityType.ON_FOOT;
        } else if (speed > 4) {
            return ActivityType.IN_VEHICLE;
        } else {
            return ActivityType.UNKNOWN;
        }
    }

    /**
     * Guarda la location si hay disponibilidad (businessrule)
     *
     * @param location
     * @param distance
     */
    private void setGoodLocationToBusinessRule(Location location, float distance) {
        // Positive distances are rounded to three decimals before they go into the metadata and
        // the log.
        if (distance > 0) {
            distance = AppUtils.roundFloat(distance, 3);
        }

        // The metadata carries the activity name, distance, battery level and bad-point flag, and
        // is stored in its string form.
        Metadata metadata = new Metadata(location.getActivityTypeName(),
                distance, AppUtils.getBatteryLevelToPercentFormat(FieldServiceApplication.getAppContext()),
                location.isBadPoint());

        Log.d(LOG_TAG, "Validando si tiene disponibilidad");
        boolean hasAvailabilityNow = Availabilities.getInstance().hasAvailabilityNow();

        // Without availability now, the point is discarded whatever the filters decided.
        if (hasAvailabilityNow) {
            long locationId = Locations.getInstance().add(location.getLongitude(),
                    location.getLatitude(), location.getAccuracy(), metadata.toString());

            // Only a non-negative id from the insert leads to a log entry.
            if (locationId >= 0) {
                DispatchLog.log(LevelLog.LEVEL_LOCATION, MessageLogger.SAVE_LOCATION,
                        location.getLatitude(), location.getLongitude(), location.getOrigin(),
                        location.getAccuracy(), new DateTime(location.getTime()), distance);
            }
        }

    }


    private boolean filterByAccuracy(android.location.Location location) {
        Log.d(LOG_TAG + " accu", String.valueOf(accuracy));
        Log.d(LOG_TAG, String.valueOf(location.getAccuracy()));
        // The test is strict, so a point whose accuracy equals the threshold fails.
        if (location.getAccuracy() < accuracy) {
            return true;
        }
        return false;
    }

    private boolean filterByMinDistance(android.location.Location location) {
        // Called only after locationLastSave is set, and compares against the minimum that
        // configureDistanceFilter just wrote. A distance equal to the minimum counts as outside.
        long minDistance = mLocationPreferencesManager.getLocationPreferencesMinDistance();
        float distance = location.distanceTo(locationLastSave);
        if (distance < minDistance) {
            return true;
        }
        return false;
    }

    /**
     * Quema la distancia minima de validacion de activityType
     *
     * @param isLowendEnabled
     * @param isBalancedEnabled
     * @param activityType
     */
    private void configureDistanceFilter(boolean isLowendEnabled, boolean isBalancedEnabled, ActivityType activityType) {
        // On foot always gives 100 and still always gives 1. Every other activity, UNKNOWN
        // included, gets 600 in low-end mode, 1000 in balanced mode and 5000 otherwise. Low-end
        // wins when both flags are set.
        if (isLowendEnabled) {
            if (activityType == ActivityType.ON_FOOT) {
                mLocationPreferencesManager.setLocationPreferencesMinDistance(100);
            } else if (activityType == ActivityType.STILL) {
                mLocationPreferencesManager.setLocationPreferencesMinDistance(1);
            } else {//IN_VEHICLE
                mLocationPreferencesManager.setLocationPreferencesMinDistance(600);
            }
        } else {
            if (isBalancedEnabled) {
                if (activityType == ActivityType.ON_FOOT) {
                    mLocationPreferencesManager.setLocationPreferencesMinDistance(100);
                } else if (activityType == ActivityType.STILL) {
                    mLocationPreferencesManager.setLocationPreferencesMinDistance(1);
                } else {//IN_VEHICLE
                    mLocationPreferencesManager.setLocationPreferencesMinDistance(1000);
                }
            } else {
                if (activityType == ActivityType.ON_FOOT) {
                    mLocationPreferencesManager.setLocationPreferencesMinDistance(100);
                } else if (activityType == ActivityType.STILL) {
                    mLocationPreferencesManager.setLocationPreferencesMinDistance(1);
                } else {//IN_VEHICLE
                    mLocationPreferencesManager.setLocationPreferencesMinDistance(5000);
                }
            }

        }

    }
}
