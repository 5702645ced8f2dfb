/*
 * Builds the create-table statement for a four-column vehicle types table from these name
 * constants through String.format, and returns a list of column names for reading it.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class VehicleTypesTable {

    public static final String TABLE_NAME = "AFLS_VEHICLE_TYPES";
    public static final String COL_ID = "vehity_col_id";
    public static final String COL_ID_VEHICLE_TYPES = "vehity_id";
    public static final String COL_TRANSPORT_MODE = "vehity_transportmode";
    public static final String COL_TRANSIT_MODE = "vehity_transitmodes";

    public static String createTableStringVehicleTypes(){
        return String.format("create table " + TABLE_NAME + " ("
                        + "%s integer primary key autoincrement,"
                        + "%s integer not null,"
                        + "%s text null,"
                        + "%s text null)",
                COL_ID,
                COL_ID_VEHICLE_TYPES,
                COL_TRANSPORT_MODE,
                COL_TRANSIT_MODE);
    }

    /**
     * Returns three of the four columns and leaves out the auto-numbered vehity_col_id, so
     * vehity_id is the first entry.
     */
    public static String[] getColumns() {
        return new String[]{
                COL_ID_VEHICLE_TYPES,
                COL_TRANSPORT_MODE,
                COL_TRANSIT_MODE
        };
    }

}
