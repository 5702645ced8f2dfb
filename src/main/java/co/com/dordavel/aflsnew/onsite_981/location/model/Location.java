package co.com.dordavel.aflsnew.onsite_981.location.model;

/**
 * A location fix as processed by the tracking code: an android.location.Location plus whether it
 * was judged a bad point, where it came from and the detected activity.
 */
public class Location extends android.location.Location {

    private boolean badPoint;
    private String origin;
    private String activityTypeName;

    public Location(android.location.Location location) {
        super(location);
    }

    public boolean isBadPoint() {
        return badPoint;
    }

    public void setBadPoint(boolean badPoint) {
        this.badPoint = badPoint;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getActivityTypeName() {
        return activityTypeName;
    }

    public void setActivityTypeName(String activityTypeName) {
        this.activityTypeName = activityTypeName;
    }
}
