package co.com.dordavel.aflsnew.onsite_981.entity;

/**
 * Work-order state (id and name, e.g. 1 "Open"), as stored in AFLS_STATES.
 */
public class State {

    private long id;
    private String name;

    public State(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
