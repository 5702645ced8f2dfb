/*
 * Defines AFLS_QUICK_ANSWER, holding quick answers with their own id, name, service and answer
 * type ids, description, count and enable marker, keyed by a generated row id.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class QuickAnswersTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_QUICK_ANSWER";

    //Columns
    public static final String COL_ID = "quick_col_id";
    public static final String COL_QUICK_ID = "quick_id";
    public static final String COL_NAME = "quick_name";
    public static final String COL_SERVICE_ID = "quick_service_id";
    public static final String COL_ANSWER_TYPE_ID = "quick_answer_type_id";
    public static final String COL_DESCRIPTION = "quick_description";
    public static final String COL_COUNT = "quick_count";
    public static final String COL_ENABLE = "quick_enable";

    //Add String Script
    public static String createTableStringQuickAnswers(){

        // quick_id and the service and answer type ids are not null; name, description, count and
        // enable explicitly allow null.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement,%s integer not null,%s text null,%s integer not null,%s integer not null,%s text null,%s integer null,%s integer null)",
                COL_ID,
                COL_QUICK_ID,
                COL_NAME,
                COL_SERVICE_ID,
                COL_ANSWER_TYPE_ID,
                COL_DESCRIPTION,
                COL_COUNT,
                COL_ENABLE);

        return sql;
    }

    public static String[] getColumns() {
        // Starts at quick_id and leaves out the generated quick_col_id, so the array has seven
        // names while the table has eight.
        return new String[]{
                COL_QUICK_ID,
                COL_NAME,
                COL_SERVICE_ID,
                COL_ANSWER_TYPE_ID,
                COL_DESCRIPTION,
                COL_COUNT,
                COL_ENABLE
        };

    }

}
