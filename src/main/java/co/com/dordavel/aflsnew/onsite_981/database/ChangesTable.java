/*
 * Defines AFLS_CHANGES, one row per recorded attribute change with its old and new values,
 * optional related and revision ids, a type and optional data, plus its column list.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class ChangesTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_CHANGES";
    //Columns
    public static final String COL_ID = "chan_id";
    public static final String COL_RELA_ID = "chan_rela_id";
    public static final String COL_REVI_ID = "chan_revi_id";
    public static final String COL_TYPE = "chan_type";
    public static final String COL_DATA = "chan_data";
    public static final String COL_ATTRIBUTE = "chan_attribute";
    public static final String COL_OLD_VALUE = "chan_old_value";
    public static final String COL_NEW_VALUE = "chan_new_value";


    //Add String Script
    public static String createTableStringChanges(){

        // The two id columns and chan_data accept null; type, attribute, old value and new value
        // are not null, so an insert lacking any of them fails.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement,%s integer null,%s integer null,%s text not null,%s text null,%s text not null,%s text not null,%s text not null)",
                COL_ID,
                COL_RELA_ID,
                COL_REVI_ID,
                COL_TYPE,
                COL_DATA,
                COL_ATTRIBUTE,
                COL_OLD_VALUE,
                COL_NEW_VALUE);

        return sql;
    }

    /**
     * Names come back in create order, with the autoincrement id first.
     */
    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_RELA_ID,
                COL_REVI_ID,
                COL_TYPE,
                COL_DATA,
                COL_ATTRIBUTE,
                COL_OLD_VALUE,
                COL_NEW_VALUE
        };

    }

}
