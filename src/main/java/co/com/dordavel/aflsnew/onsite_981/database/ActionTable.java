/*
 * Defines the AFLS_ACTION table: seven integer columns that pair edit, required and view values
 * with role, status, field and model ids, plus a column list in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

import android.util.Log;

public class ActionTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_ACTION";
    //Columns

    public static final String COL_EDIT= "edit";
    public static final String COL_REQUIRED= "required";
    public static final String COL_VIEW= "view";
    public static final String COL_ROL_ID = "rol_id";
    public static final String COL_STATUS_ID = "status_id";
    public static final String COL_FIELD_ID = "field_id";
    public static final String COL_MODEL_ID = "model_id";
    //Add String Script
    public static String createTableStringAction(){

        // No primary key or unique rule is declared, so identical rows can coexist.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer )",
                COL_EDIT,
                COL_REQUIRED,
                COL_VIEW,
                COL_ROL_ID,
                COL_STATUS_ID,
                COL_FIELD_ID,
                COL_MODEL_ID);
        // Each call logs the full statement at info level as a side effect.
        Log.i("CREANDOTABLAS","INICIO actions"+sql);
        return sql;
    }

    public static String[] getColumns() {
        return new String[]{
                COL_EDIT,
                COL_REQUIRED,
                COL_VIEW,
                COL_ROL_ID,
                COL_STATUS_ID,
                COL_FIELD_ID,
                COL_MODEL_ID
        };

    }



}
