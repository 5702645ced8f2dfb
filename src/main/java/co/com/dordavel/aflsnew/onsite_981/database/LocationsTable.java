/*
 * Defines AFLS_LOCATIONS, one row per recorded position of a specialist with coordinates, date,
 * accuracy, a change marker and text metadata, plus its column list.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class LocationsTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_LOCATIONS";

    //Columns
    public static final String COL_ID = "loca_id";
    public static final String COL_LATITUDE = "loca_latitude";
    public static final String COL_LONGITUDE = "loca_longitude";
    public static final String COL_DATE = "loca_date";
    public static final String COL_ACCURACY = "loca_accuracy";
    public static final String COL_SPECIALIST_ID = "loca_specialist_id";
    public static final String COL_CHANGE = "loca_change";
    public static final String COL_METADATA = "loca_metadata";


    //Add String Script
    public static String createTableStringLocations(){

        // Every column except the generated id is not null, so an insert must supply all seven;
        // coordinates and accuracy are real, and loca_date gets NUMERIC affinity.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement,%s real not null,%s real not null,%s datetime not null,%s real not null,%s integer not null,%s integer not null,%s text not null)",
                COL_ID,
                COL_LATITUDE,
                COL_LONGITUDE,
                COL_DATE,
                COL_ACCURACY,
                COL_SPECIALIST_ID,
                COL_CHANGE,
                COL_METADATA);

        return sql;
    }

    /**
     * Names are in create order, with id first and metadata last.
     */
    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_LATITUDE,
                COL_LONGITUDE,
                COL_DATE,
                COL_ACCURACY,
                COL_SPECIALIST_ID,
                COL_CHANGE,
                COL_METADATA
        };

    }

}
