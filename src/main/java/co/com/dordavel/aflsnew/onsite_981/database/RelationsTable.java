/*
 * Defines the relations table's name and columns and builds its create statement. getColumns lists
 * the five names in that same order, so index 0 of a projection built from it is the key.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class RelationsTable {
    public static final String TABLE_NAME = "AFLS_RELATIONS";
    public static final String COL_ID = "rela_id";
    public static final String COL_OBJECT_TYPE = "rela_object_type";
    public static final String COL_REVI_ID = "rela_revi_id";
    public static final String COL_OPERATION = "rela_operation";
    public static final String COL_ATTRIBUTE = "rela_attribute";

    /**
     * Every column except the autoincrement key is not null, so an insert must supply object type,
     * review id, operation and attribute, or SQLite rejects the row.
     */
    public static String createTableStringRelations() {
        return String.format("create table " + TABLE_NAME + " (%s integer primary key autoincrement, %s text not null," +
                "%s integer not null,%s text not null,%s text not null)",
                COL_ID,
                COL_OBJECT_TYPE,
                COL_REVI_ID,
                COL_OPERATION,
                COL_ATTRIBUTE);

    }

    public static String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_OBJECT_TYPE,
                COL_REVI_ID,
                COL_OPERATION,
                COL_ATTRIBUTE
        };
    }
}
