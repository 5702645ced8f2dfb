/*
 * Names the state-machine state table and its eleven columns, builds the create statement, and
 * lists the same names in the same order for queries. Only the id column carries a constraint, as
 * the integer primary key.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

/**
 * Contains all methods for manage the table which saves
 * information about state machine
 *
 *
 */
public class StateMachineStatesTable {
    public static final String TABLE_NAME = "AFLS_STATEMACHINESTATE";
    public static final String COL_ID = "state_machine_state_id";
    public static final String COL_WORKFLOW_ID = "workflow_id";
    /**
     * The Java name is spelled DEFINATION, but the stored column is definition_id.
     */
    public static final String COL_DEFINATION_ID = "definition_id";
    public static final String COL_DISPLAY_NAME = "display_name";
    public static final String COL_IS_INITIAL = "isInitial";
    public static final String COL_IS_END = "isEnd";
    public static final String COL_HELP_DESCRIPTION = "help_description";
    public static final String COL_POSITION_NUMBER = "position_number";
    public static final String COL_SPECIALIST_ROLE = "specialist_role";
    public static final String COL_PARENT = "parent";
    public static final String COL_IS_ATTENTION_STATE = "isAttentionState";

    public static String createTableStringStateMachineStates(){
        // Placeholders follow the argument order below, not the field order: display_name takes
        // the third slot and is text, and definition_id takes the fourth and is integer. The
        // isInitial, isEnd and isAttentionState flags are integer columns with no constraint, so
        // they may be null.
        return String.format("create table " + TABLE_NAME + " (%s integer primary key, %s integer, %s text, %s integer," +
                " %s integer, %s integer, %s text, %s integer, %s integer, %s integer, %s integer )",
                COL_ID,
                COL_WORKFLOW_ID,
                COL_DISPLAY_NAME,
                COL_DEFINATION_ID,
                COL_IS_INITIAL,
                COL_IS_END,
                COL_HELP_DESCRIPTION,
                COL_POSITION_NUMBER,
                COL_SPECIALIST_ROLE,
                COL_PARENT,
                COL_IS_ATTENTION_STATE);
    }

    /**
     * Follows the create statement's order, so position 2 in a result is display_name and position
     * 3 is definition_id.
     */
    public static String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_WORKFLOW_ID,
                COL_DISPLAY_NAME,
                COL_DEFINATION_ID,
                COL_IS_INITIAL,
                COL_IS_END,
                COL_HELP_DESCRIPTION,
                COL_POSITION_NUMBER,
                COL_SPECIALIST_ROLE,
                COL_PARENT,
                COL_IS_ATTENTION_STATE

        };
    }
}
