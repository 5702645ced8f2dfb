/*
 * Plain mutable holder for one property edit: old and new value, property name, change type, and
 * the relation and review ids. It has no JSON conversion or validation.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

public class ChangeTracker {
    private String oldValue;
    private String newValue;
    private String property;
    private String changeType;
    /**
     * Ids are stored as given; unlike Change, the getters never hide one id when the other is set.
     */
    private long relaId;
    private long reviId;

    /**
     * The argument order differs from Change's constructor: the values come first and relaId
     * precedes reviId, so code mapping one to the other must reorder them.
     */
    public ChangeTracker(String oldValue, String newValue, String property, String changeType, long relaId, long reviId) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.property = property;
        this.changeType = changeType;
        this.relaId = relaId;
        this.reviId = reviId;
    }


    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public long getRelaId() {
        return relaId;
    }

    public void setRelaId(long relaId) {
        this.relaId = relaId;
    }

    public long getReviId() {
        return reviId;
    }

    public void setReviId(long reviId) {
        this.reviId = reviId;
    }

}
