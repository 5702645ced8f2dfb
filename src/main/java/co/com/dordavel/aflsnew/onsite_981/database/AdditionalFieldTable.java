/*
 * Defines the AFLS_ADDITIONAL_FIELD table, which stores field definitions (label, name, help text,
 * format, type, order, state) linked by model_id, and returns its fourteen column names in the
 * same order the create statement declares them.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

import android.util.Log;

public class AdditionalFieldTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_ADDITIONAL_FIELD";
    //Columns
    public static final String COL_ID = "id";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_FORMAT = "formatValidator";
    public static final String COL_HELP = "helpMessage";
    public static final String COL_ITEM_ID = "itemId";
    public static final String COL_KEEP_HISTORY = "keepHistory";
    public static final String COL_LABEL = "label";
    public static final String COL_NAME = "name";
    /**
     * The column is spelled orden; a bare column named order would collide with the SQL keyword
     * ORDER.
     */
    public static final String COL_ORDER = "orden";
    public static final String COL_STATE = "state";
    public static final String COL_STATUS = "status";
    public static final String COL_TYPE_ID = "typeId";
    public static final String COL_VALUE = "value";
    public static final String COL_MODEL_ID = "model_id";

    //Add String Script
    public static String createTableStringAdditionalField(){

        // id is integer primary key without autoincrement, so callers may supply ids directly;
        // state and value are text, while status, keepHistory and typeId are integers.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key, %s text, %s text, %s text, %s integer, %s integer, %s text, %s text, %s integer, %s text, %s integer, %s integer, %s text, %s integer )",
                COL_ID,
                COL_DESCRIPTION,
                COL_FORMAT,
                COL_HELP,
                COL_ITEM_ID,
                COL_KEEP_HISTORY,
                COL_LABEL,
                COL_NAME,
                COL_ORDER,
                COL_STATE,
                COL_STATUS,
                COL_TYPE_ID,
                COL_VALUE,
                COL_MODEL_ID);
        // Logs the built statement on every call.
        Log.i("CREANDOTABLAS","addField"+sql);
        return sql;
    }

    /**
     * Order matches the create statement, so index i here names the i-th table column.
     */
    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_DESCRIPTION,
                COL_FORMAT,
                COL_HELP,
                COL_ITEM_ID,
                COL_KEEP_HISTORY,
                COL_LABEL,
                COL_NAME,
                COL_ORDER,
                COL_STATE,
                COL_STATUS,
                COL_TYPE_ID,
                COL_VALUE,
                COL_MODEL_ID
        };

    }



}
