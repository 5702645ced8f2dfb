package co.com.dordavel.aflsnew.onsite_981.database;

/**
 * Models a table we can use to track our states.
 *
 */
public class StatesTable {

    public static final String TABLE_NAME = "AFLS_STATES";
    public static final String COL_ID = "stat_id";
    public static final String COL_NAME = "stat_name";

    /**
     * Create a table to store states
     *
     * @return The SQL statement that creates the states table
     */
    public static String createTableStringStates() {
        return String.format("create table " + TABLE_NAME + " (%s integer not null primary key, "
                        + "%s text not null)",
                COL_ID,
                COL_NAME);
    }

    /**
     * The trailing comma after COL_NAME is legal in a Java array initializer; the array has two
     * elements.
     */
    public static String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_NAME,

        };
    }
}
