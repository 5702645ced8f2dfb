/*
 * Builds the create-table statement for workflows and returns the matching column list, in the
 * same order as the table.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class WorkFlowTable {

    public static final String TABLE_NAME               = "AFLS_WORKFLOW";
    public static final String COL_ID                   = "workflow_id";
    public static final String COL_PROJECT_ID           = "project_id";
    public static final String COL_MODEL_ID             = "model_id";
    public static final String COL_DISPLAY_NAME         = "display_name";

    /**
     * workflow_id is the primary key, so under default conflict handling a second row with the
     * same id is rejected. The workflow-service table and the work orders table use the same
     * column name, but no foreign key is declared between them.
     */
    public static String createTableStringWorkFlow(){
        return String.format("create table " + TABLE_NAME + " ("
                        + "%s integer primary key, "
                        + "%s integer, "
                        + "%s integer, "
                        + "%s text )",
                COL_ID,
                COL_PROJECT_ID,
                COL_MODEL_ID,
                COL_DISPLAY_NAME
        );
    }

    public static String[] getColumns(){
        return new String[]{
                COL_ID,
                COL_PROJECT_ID,
                COL_MODEL_ID,
                COL_DISPLAY_NAME
        };
    }

}
