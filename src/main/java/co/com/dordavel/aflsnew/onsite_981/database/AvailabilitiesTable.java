/*
 * Defines AFLS_AVAILABILITIES, holding a specialist's availability windows as start and end
 * day-plus-hour pairs, and its column list in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class AvailabilitiesTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_AVAILABILITIES";
    //Columns
    public static final String COL_ID = "avai_id";
    public static final String COL_START_DAY = "avai_start_day";
    public static final String COL_START_HOUR = "avai_start_hour";
    public static final String COL_END_DAY = "avai_end_day";
    public static final String COL_END_HOUR = "avai_end_hour";
    public static final String COL_SPECIALIST_ID = "avai_specialist_id";

    //Add String Script
    public static String createTableStringAvailabilities(){

        // Days are text and hours are integers, and every column but the autoincrement id is not
        // null, so an insert must set all five.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement,%s text not null,%s integer not null,%s text not null,%s integer not null,%s integer not null)",
                COL_ID,
                COL_START_DAY,
                COL_START_HOUR,
                COL_END_DAY,
                COL_END_HOUR,
                COL_SPECIALIST_ID);

        return sql;
    }

    /**
     * Returns the six names in create order.
     */
    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_START_DAY,
                COL_START_HOUR,
                COL_END_DAY,
                COL_END_HOUR,
                COL_SPECIALIST_ID
        };

    }

}
