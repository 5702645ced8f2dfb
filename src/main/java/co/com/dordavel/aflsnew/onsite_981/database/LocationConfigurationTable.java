/*
 * Defines AFLS_LOCATION_CONFIGURATION, holding a location priority and a maximum accuracy as
 * integers, with its column list.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class LocationConfigurationTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_LOCATION_CONFIGURATION";
    //Columns
    public static final String COL_ID = "location_configure_id";
    public static final String COL_PRIORITY = "location_priority";
    public static final String COL_ACCURACY = "location_max_accuracy";


    //Add String Script
    public static String createTableStringLocation_config(){

        // Both settings are not null integers, and the table does not restrict itself to one row.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement,%s integer not null,%s integer not null)",
                COL_ID,
                COL_PRIORITY,
                COL_ACCURACY);

        return sql;
    }

    /**
     * Returns the three names in create order.
     */
    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_PRIORITY,
                COL_ACCURACY
        };

    }

}
