/*
 * Describes a two-column table that pairs workflow ids with service ids, and supplies the column
 * list in the same order as the table.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class WorkFlowServiceTable {

    public static final String TABLE_NAME               = "AFLS_WORKFLOW_SERVICE";
    public static final String COL_WORKFLOW_ID          = "workflow_id";
    public static final String COL_SERVICE_ID           = "service_id";

    /**
     * Neither column has a key, a unique or a not-null constraint, so the table itself accepts
     * duplicate pairs and nulls.
     */
    public static String createTableStringWorkFlowService(){
        return String.format("create table " + TABLE_NAME + " ("
                        + "%s integer, "
                        + "%s integer )",
                COL_WORKFLOW_ID,
                COL_SERVICE_ID
        );
    }

    public static String[] getColumns(){
        return new String[]{
                COL_WORKFLOW_ID,
                COL_SERVICE_ID
        };
    }

}
