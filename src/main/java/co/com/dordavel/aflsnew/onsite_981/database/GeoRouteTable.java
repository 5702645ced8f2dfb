/*
 * Defines AFLS_GEOROUTES, which stores route data as text against a work-order id.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class GeoRouteTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_GEOROUTES";
    //Columns
    public static final String COL_ID = "route_id";
    public static final String COL_WO_ID = "route_wo_id";
    /**
     * The route payload is stored as one text value per row.
     */
    public static final String COL_ROUTE_DATA = "route_data";

    //Add String Script
    public static String createTableStringGeoRoutes(){

        // Both the work-order id and the route text are not null; the id autoincrements.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement, %s integer not null,%s text not null)",
        COL_ID,
        COL_WO_ID,
        COL_ROUTE_DATA);

        return sql;
    }
    public static String[] getColumns() {
        return new String[]{
        COL_ID,
        COL_ID,
        COL_WO_ID,
        COL_ROUTE_DATA
        };

    }

}
