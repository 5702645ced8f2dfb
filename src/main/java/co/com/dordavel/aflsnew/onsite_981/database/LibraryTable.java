/*
 * Defines AFLS_LIBRARY, whose rows hold four integer sync markers for additional fields, workflow,
 * survey and settings, and its column list in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class LibraryTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_LIBRARY";
    //Columns
    public static final String COL_ID = "id";
    public static final String COL_SYNC_ADDITIONAL_FIELDS = "sync_additional_fields";
    /**
     * The column is sync_work_flow, with an underscore that the constant name lacks.
     */
    public static final String COL_SYNC_WORKFLOW = "sync_work_flow";
    public static final String COL_SYNC_SURVEY = "sync_survey";
    public static final String COL_SYNC_SETTINGS = "sync_settings";

    //Add String Script
    public static String createTableStringLibrary(){

        // Each marker defaults to 0, so a row inserted with default values gets four zeros;
        // nothing limits how many rows exist.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement, %s integer default 0, %s integer default 0, %s integer default 0, %s integer default 0 )",
                COL_ID,
                COL_SYNC_ADDITIONAL_FIELDS,
                COL_SYNC_WORKFLOW,
                COL_SYNC_SURVEY,
                COL_SYNC_SETTINGS);

        return sql;
    }

    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_SYNC_ADDITIONAL_FIELDS,
                COL_SYNC_WORKFLOW,
                COL_SYNC_SURVEY,
                COL_SYNC_SETTINGS
        };

    }

}
