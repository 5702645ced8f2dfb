/*
 * Holds four per-point values, set once by the constructor and read back only through toString,
 * which prints them as brace-delimited text.
 */
package co.com.dordavel.aflsnew.onsite_981.location.metadata;

public class Metadata {

    private String activityName;
    private float distanceTo;
    private String levelBattery;
    private boolean isBadPoint;

    public Metadata(String activityName, float distanceTo, String levelBattery, boolean isBadPoint) {
        this.activityName = activityName;
        this.distanceTo = distanceTo;
        this.levelBattery = levelBattery;
        this.isBadPoint = isBadPoint;
    }

    @Override
    public String toString() {
        // Keys are unquoted and only activityName gets single quotes, e.g. {activityName:'walk',
        // distanceTo:12.5, levelBattery:80, badPoint:false}.
        return "{" +
                "activityName:'" + activityName + '\'' +
                ", distanceTo:" + distanceTo +
                ", levelBattery:" + levelBattery +
                ", badPoint:" + isBadPoint +
                '}';
    }

}
