/*
 * Describes the table of tasks within work orders. createTableStringWorkOrderTask formats its ten
 * columns into a create-table statement, and getColumns returns the same ten names in the same
 * order, with the auto-numbered id first. Unlike the snake_case names in the other tables here,
 * most column names are camelCase, and the work order reference is workOrderId rather than
 * work_id.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class WorkOrderTaskTable {

    public static final String TABLE_NAME = "AFLS_WORKORDER_TASK";
    public static final String COL_ID = "id";
    public static final String COL_TASK_ID = "task_id";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_WORKORDER_ID = "workOrderId";
    public static final String COL_ORDER = "taskOrder";
    public static final String COL_ATTENDANT_ID = "taskAttendantId";
    public static final String COL_ATTENDANT_NAME = "taskAttendantName";
    public static final String COL_TENTATIVE_ATTENTION_START_DATE = "tentativeAttentionStartDate";
    public static final String COL_ATTENTION_END_DATE = "attentionEndDate";
    public static final String COL_ATTENTION_START_DATE = "attentionStartDate";

    /**
     * description and taskAttendantName are the only not-null columns, so an insert must supply
     * both. The integer columns default to 0 and the three dates default to null. attentionEndDate
     * comes before attentionStartDate in both this statement and getColumns.
     */
    public static String createTableStringWorkOrderTask() {
        return String.format("create table " + TABLE_NAME + " ("
                        + "%s integer primary key autoincrement,"
                        + "%s integer default 0, "
                        + "%s text not null,"
                        + "%s integer default 0,"
                        + "%s integer default 0,"
                        + "%s integer default 0,"
                        + "%s text not null,"
                        + "%s datetime default null,"
                        + "%s datetime default null,"
                        + "%s datetime default null)",
                COL_ID,
                COL_TASK_ID,
                COL_DESCRIPTION,
                COL_WORKORDER_ID,
                COL_ORDER,
                COL_ATTENDANT_ID,
                COL_ATTENDANT_NAME,
                COL_TENTATIVE_ATTENTION_START_DATE,
                COL_ATTENTION_END_DATE,
                COL_ATTENTION_START_DATE);
    }

    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_TASK_ID,
                COL_DESCRIPTION,
                COL_WORKORDER_ID,
                COL_ORDER,
                COL_ATTENDANT_ID,
                COL_ATTENDANT_NAME,
                COL_TENTATIVE_ATTENTION_START_DATE,
                COL_ATTENTION_END_DATE,
                COL_ATTENTION_START_DATE
        };
    }
}
