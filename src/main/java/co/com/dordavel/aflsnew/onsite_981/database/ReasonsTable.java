/*
 * Holds the reasons table name and column names and builds the SQLite statement that creates the
 * table. getColumns returns the same three names in create order, for example "create table
 * AFLS_REASONS (reason_id integer primary key, description text null,state_machine_transitions_id
 * integer null)".
 */
package co.com.dordavel.aflsnew.onsite_981.database;

/**
 * Contains all methods for manage the table which saves
 * information about reasons.
 *
 */
public class ReasonsTable {
    public static final String TABLE_NAME = "AFLS_REASONS";
    public static final String COL_ID = "reason_id";
    public static final String COL_DESCRIPTION = "description";
    /**
     * Uses the same column name as the key of StateMachineTransitionsTable and is nullable, so a
     * reason row may carry no transition.
     */
    public static final String COL_STATE_MACHINE_TRANSTITION_ID = "state_machine_transitions_id";

    public static String createTableStringReasons(){
        return String.format("create table " + TABLE_NAME + " (%s integer primary key, %s text null," +
                "%s integer null)",
                COL_ID,
                COL_DESCRIPTION,
                COL_STATE_MACHINE_TRANSTITION_ID);
    }

    public static String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_DESCRIPTION,
                COL_STATE_MACHINE_TRANSTITION_ID

        };
    }
}
