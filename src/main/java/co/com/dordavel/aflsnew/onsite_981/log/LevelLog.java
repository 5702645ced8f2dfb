package co.com.dordavel.aflsnew.onsite_981.log;

/**
 * Log level; it picks the log file and its name is the "type" of the JSON line and the logcat
 * tag.
 */
public enum LevelLog {

    LEVEL_LOCATION("LOCATION"), LEVEL_INFO("INFO"), LEVEL_RESPONSE("RESPONSE"),
    LEVEL_RECOGNITION("RECOGNITION"), LEVEL_ERROR("ERROR");

    private final String name;

    private LevelLog(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
