/*
 * Names the state-machine transition table and its six columns, builds its create statement, and
 * returns the same six names in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

/**
 * Contains all methods for manage the table which saves
 * information about state machine transitions.
 *
 */
public class StateMachineTransitionsTable {
    public static final String TABLE_NAME = "AFLS_STATEMACHINETRANSITIONS";
    /**
     * ReasonsTable declares a column with this same name, state_machine_transitions_id.
     */
    public static final String COL_ID = "state_machine_transitions_id";
    public static final String COL_WORKFLOW_ID = "workflow_id";
    public static final String COL_STATE_CATALOG_SOURCE_ID = "state_catalog_source_id";
    public static final String COL_STATE_CATALOG_TARGET_ID = "state_catalog_target_id";
    public static final String COL_DISPLAY_NAME = "display_name";
    public static final String COL_DEFAULT_TRAN = "default_tran";

    public static String createTableStringStateMachineTransitions(){
        // Only the key is constrained; workflow, source, target, display name and default flag may
        // all be null. For example, the result begins "create table AFLS_STATEMACHINETRANSITIONS
        // (state_machine_transitions_id integer primary key, workflow_id integer, ...".
        return String.format("create table " + TABLE_NAME + " (%s integer primary key, %s integer, %s integer, %s integer," +
                " %s text, %s integer )",
                COL_ID,
                COL_WORKFLOW_ID,
                COL_STATE_CATALOG_SOURCE_ID,
                COL_STATE_CATALOG_TARGET_ID,
                COL_DISPLAY_NAME,
                COL_DEFAULT_TRAN);
    }

    public static String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_WORKFLOW_ID,
                COL_STATE_CATALOG_SOURCE_ID,
                COL_STATE_CATALOG_TARGET_ID,
                COL_DISPLAY_NAME,
                COL_DEFAULT_TRAN

        };
    }
}
