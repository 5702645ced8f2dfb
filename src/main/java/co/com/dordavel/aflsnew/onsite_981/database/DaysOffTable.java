/*
 * Defines AFLS_DAYS_OFF, storing a specialist's days off as text start and end days, and its
 * column list.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class DaysOffTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_DAYS_OFF";
    //Columns
    public static final String COL_ID = "doff_id";
    public static final String COL_START_DAY = "doff_start_day";
    public static final String COL_END_DAY = "doff_end_day";
    /**
     * Unlike its siblings this column has no doff_ prefix, so queries must use specialist_id.
     */
    public static final String COL_SPECIALIST_ID = "specialist_id";

    //Add String Script
    public static String createTableStringDaysOff(){

        // All three data columns are not null; only the id is generated.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement,%s text not null,%s text not null,%s integer not null)",
                COL_ID,
                COL_START_DAY,
                COL_END_DAY,
                COL_SPECIALIST_ID);

        return sql;
    }

    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_START_DAY,
                COL_END_DAY,
                COL_SPECIALIST_ID
        };

    }

}
