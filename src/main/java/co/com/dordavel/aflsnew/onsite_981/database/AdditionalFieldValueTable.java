/*
 * Defines AFLS_ADDITIONAL_FIELD_VALUE, a keyless table holding a text value per order, field and
 * field type, plus its column list in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

import android.util.Log;

public class AdditionalFieldValueTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_ADDITIONAL_FIELD_VALUE";
    //Columns
    public static final String COL_ORDER_ID = "order_id";
    public static final String COL_FIELD_ID = "field_id";
    public static final String COL_FIELD_TYPE = "field_type";
    public static final String COL_VALUE = "value";

    //Add String Script
    public static String createTableStringAdditionalFieldValue(){

        // There is no key or unique rule, so the same order_id and field_id pair can appear in
        // several rows.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer, %s integer, %s integer, %s text)",
                COL_ORDER_ID,
                COL_FIELD_ID,
                COL_FIELD_TYPE,
                COL_VALUE
       );
        // Logs the statement each time it is built.
        Log.i("CREANDOTABLAS","INICIO addvalues"+sql);
        return sql;
    }

    public static String[] getColumns() {
        return new String[]{
                COL_ORDER_ID,
                COL_FIELD_ID,
                COL_FIELD_TYPE,
                COL_VALUE

        };

    }



}
