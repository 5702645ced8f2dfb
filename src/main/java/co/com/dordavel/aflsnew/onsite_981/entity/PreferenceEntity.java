package co.com.dordavel.aflsnew.onsite_981.entity;

/**
 * Key/value row of AFLS_PREFERENCE_DATA. The value is stored as text and parsed on demand.
 */
public class PreferenceEntity {

    private long id;
    private String key;
    private String value;

    public void setId(long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Throws NumberFormatException when the stored text is not an integer.
     */
    public int getIntValue() {
        return Integer.parseInt(value);
    }

    public long getLongValue() {
        return Long.parseLong(value);
    }

    /**
     * Only "true" (any case) reads as true.
     */
    public boolean getBooleanValue() {
        return Boolean.parseBoolean(value);
    }
}
