/*
 * Defines AFLS_LAYER, a layer record with name, description, icon path, active and delete flags
 * and a modified date, plus its column list in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class LayerTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_LAYER";
    //Columns
    public static final String COL_ID = "id";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_ICON_PATH = "icon_path";
    public static final String COL_ACTIVE = "is_active";
    public static final String COL_DELETE = "is_delete";
    public static final String COL_MODIFIED_DATE = "modified_date";
    public static final String COL_NAME = "name";

    //Add String Script
    public static String createTableStringLayer(){

        // Both flags default to 0 and modified_date defaults to null, so a row inserted with only
        // a name gets those values; the date column has NUMERIC affinity in SQLite.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement, %s text, %s text, %s integer default 0, %s integer default 0, %s datetime default null, %s text )",
                COL_ID,
                COL_DESCRIPTION,
                COL_ICON_PATH,
                COL_ACTIVE,
                COL_DELETE,
                COL_MODIFIED_DATE,
                COL_NAME);
        return sql;
    }

    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_DESCRIPTION,
                COL_ICON_PATH,
                COL_ACTIVE,
                COL_DELETE,
                COL_MODIFIED_DATE,
                COL_NAME
        };

    }

}
