/*
 * Defines AFLS_OPTIONS, storing text options with an integer orden per field id, and its column
 * list.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class OptionTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_OPTIONS";
    //Columns
    public static final String COL_ID = "id";
    public static final String COL_VALUE = "value";
    public static final String COL_ORDER = "orden";
    /**
     * This is an integer link to a field; no foreign key is declared, so nothing enforces that the
     * field exists.
     */
    public static final String COL_FIELD_ID = "field_id";

    //Add String Script
    public static String createTableStringOptions(){

        // id is integer primary key without autoincrement, so the caller can supply ids.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key, %s text, %s integer, %s integer )",
                COL_ID,
                COL_VALUE,
                COL_ORDER,
                    COL_FIELD_ID);

        return sql;
    }

    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_VALUE,
                COL_ORDER,
                COL_FIELD_ID
        };

    }

}
