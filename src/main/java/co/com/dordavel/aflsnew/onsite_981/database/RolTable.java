/*
 * Names the role table and builds a create statement with four plain columns and no key or
 * constraints, so duplicate rows and null values are all accepted. getColumns returns the four
 * names in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class RolTable {

    public static final String TABLE_NAME = "AFLS_ROL";
    public static final String COL_ID = "id";
    public static final String COL_NAME = "Name";
    public static final String COL_STATUS_ID = "status_id";
    public static final String COL_FIELD_ID = "field_id";

    public static String createTableStringRol(){
        return String.format("create table " + TABLE_NAME + " (%s integer, %s text, %s integer, %s integer )",
                COL_ID,
                COL_NAME,
                COL_STATUS_ID,
                COL_FIELD_ID);
    }

    public static String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_NAME,
                COL_STATUS_ID,
                COL_FIELD_ID
        };
    }

}
