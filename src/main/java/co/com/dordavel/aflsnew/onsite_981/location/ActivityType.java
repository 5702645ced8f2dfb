/*
 * Lists movement types, each pairing a lowercase name with an integer code, and maps a code back
 * to its constant or its name. Both lookups scan values() and fall back to UNKNOWN for any code
 * that no constant uses.
 */
package co.com.dordavel.aflsnew.onsite_981.location;

public enum ActivityType {
    /**
     * Codes do not follow declaration order and no constant uses 6, so getActivityTypeByValue(6)
     * returns UNKNOWN.
     */
    IN_VEHICLE("in_vehicle", 0),
    ON_BICYCLE("in_bicycle", 1),
    ON_FOOT("on_foot", 2),
    RUNNING("running", 8),
    STILL("still", 3),
    TILTING("tilting", 5),
    UNKNOWN("unknown", 4),
    WALKING("walking", 7);

    private final String name;
    private final int value;

    ActivityType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * For example, 8 gives "running" and 99 gives "unknown".
     */
    public static String getNameByValue(int value) {
        for (ActivityType activityType : ActivityType.values()) {
            if (value == activityType.getValue()) {
                return activityType.getName();
            }
        }
        return UNKNOWN.getName();
    }

    public static ActivityType getActivityTypeByValue(int value) {
        for (ActivityType activityType : ActivityType.values()) {
            if (value == activityType.getValue()) {
                return activityType;
            }
        }
        return UNKNOWN;
    }


    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return ActivityType.class.getSimpleName() + "{"
                + "name'" + name + '\''
                + "value='" + value + '\''
                + '}';
    }
}
