/*
 * Defines AFLS_LOCAL_STORAGE, where each row pairs module, functionality, API type and console
 * type names with their ids and adds a search value, user id, date and a consolidated marker; it
 * exposes its thirteen columns in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class LocalStorageTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_LOCAL_STORAGE";
    //Columns
    public static final String COL_ID = "id";
    public static final String COL_MODULE_NAME = "module_name";
    public static final String COL_MODULE_ID = "module_id";
    /**
     * The constants are spelled FUNCIONALITY, but the column names read functionality_name and
     * functionality_id.
     */
    public static final String COL_FUNCIONALITY_NAME = "functionality_name";
    public static final String COL_FUNCIONALITY_ID = "functionality_id";
    public static final String COL_API_TYPE_NAME = "api_type_name";
    public static final String COL_API_TYPE_ID = "api_type_id";
    public static final String COL_VALUE_SEARCH = "value_search";
    public static final String COL_CONSOLE_TYPE_NAME = "console_type_name";
    public static final String COL_CONSOLE_TYPE_ID = "console_type_id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_DATE = "date";
    public static final String COL_CONSOLIDATE = "consolidated";

    //Add String Script
    public static String createTableStringLocalStorage(){

        // Each text name sits just before its integer id, so the placeholders alternate text and
        // integer up to console_type_id; no column is not null, so any may be left null.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement, %s text, %s integer, %s text, %s integer, %s text, %s integer, %s text, %s text, %s integer, %s integer, %s datetime, %s integer )",
                COL_ID,
                COL_MODULE_NAME,
                COL_MODULE_ID,
                COL_FUNCIONALITY_NAME,
                COL_FUNCIONALITY_ID,
                COL_API_TYPE_NAME,
                COL_API_TYPE_ID,
                COL_VALUE_SEARCH,
                COL_CONSOLE_TYPE_NAME,
                COL_CONSOLE_TYPE_ID,
                COL_USER_ID,
                COL_DATE ,
                COL_CONSOLIDATE
        );
        return sql;
    }

    /**
     * Same order as the create statement: index 11 is date and 12 is consolidated.
     */
    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_MODULE_NAME,
                COL_MODULE_ID,
                COL_FUNCIONALITY_NAME,
                COL_FUNCIONALITY_ID,
                COL_API_TYPE_NAME,
                COL_API_TYPE_ID,
                COL_VALUE_SEARCH,
                COL_CONSOLE_TYPE_NAME,
                COL_CONSOLE_TYPE_ID,
                COL_USER_ID,
                COL_DATE ,
                COL_CONSOLIDATE
        };

    }

}
