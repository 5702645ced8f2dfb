/*
 * Defines AFLS_PERMISSION, holding named permissions tied to a field id and a status id, with its
 * column list in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

import android.util.Log;

public class PermissionTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_PERMISSION";
    //Columns
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_FIELD_ID = "field_id";
    public static final String COL_STATUS_ID = "status_id";

    //Add String Script
    public static String createTableStringPermissions(){

        // Only the id is generated; name, field and status accept null.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement, %s text, %s integer, %s integer )",
                COL_ID,
                COL_NAME,
                COL_FIELD_ID,
                COL_STATUS_ID
        );
        // Logs the statement on every call.
        Log.i("CREANDOTABLAS","INICIO + permission"+sql);
        return sql;

    }

    /**
     * Returns four names, id first, as declared.
     */
    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_NAME,
                COL_FIELD_ID,
                COL_STATUS_ID
        };

    }



}
