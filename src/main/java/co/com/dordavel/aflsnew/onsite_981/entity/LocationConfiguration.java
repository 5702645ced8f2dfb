package co.com.dordavel.aflsnew.onsite_981.entity;

/**
 * Stored GPS settings (AFLS_LOCATION_CONFIGURATION): the location request priority (a Play
 * Services LocationRequest.PRIORITY_* value) and the maximum accepted accuracy in metres.
 */
public class LocationConfiguration {

    private int id;
    private long priority;
    private long accuracy;

    public void setId(int id) {
        this.id = id;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }
}
