/*
 * Defines AFLS_LAYER_POINT for named points with a description, coordinates, an icon path and the
 * id of their layer, plus a column list in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class LayerPointTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_LAYER_POINT";
    //Columns
    public static final String COL_ID = "id";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_ACTIVE = "is_active";
    /**
     * The columns are spelled latitud and longitud, and queries must use these exact names.
     */
    public static final String COL_LATITUD = "latitud";
    public static final String COL_LONGITUD = "longitud";
    public static final String COL_ID_LAYER = "id_layer";
    public static final String COL_NAME = "name";
    public static final String COL_PATH_ICON = "icon_path";

    //Add String Script
    public static String createTableStringLayerPoint(){

        // is_active and id_layer default to 0, so a point inserted without them stores 0 in both;
        // latitud and longitud are real.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement, %s text, %s integer default 0, %s real, %s real, %s integer default 0, %s text, %s text )",
                COL_ID,
                COL_DESCRIPTION,
                COL_ACTIVE,
                COL_LATITUD,
                COL_LONGITUD,
                COL_ID_LAYER,
                COL_NAME,
                COL_PATH_ICON);
        return sql;
    }

    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_DESCRIPTION,
                COL_ACTIVE,
                COL_LATITUD,
                COL_LONGITUD,
                COL_ID_LAYER,
                COL_NAME,
                COL_PATH_ICON
        };

    }

}
