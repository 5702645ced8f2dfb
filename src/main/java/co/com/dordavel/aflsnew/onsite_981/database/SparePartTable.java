/*
 * Names the spare parts table, builds its create statement, and lists its six columns in create
 * order for queries.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

/**
 * Models a table we can use to track our spare parts.
 *
 */
public final class SparePartTable {

    public static final String TABLE_NAME = "AFLS_SPAREPARTS";
    public static final String COL_ID = "spart_id";
    public static final String COL_NAME = "spart_name";
    public static final String COL_QUANTITY = "spart_quantity";
    public static final String COL_MEASURE = "spart_measure";
    public static final String COL_CHANGE = "spart_change";
    public static final String COL_WO_ID = "work_id";

    /**
     * Create a table to store spareparts
     *
     * @return The SQL statement that creates the spareparts table
     */
    public static String createTableStringSparePart() {
        // The key is the pair of part id and work_id, so one part id may appear once for each
        // distinct work_id. A second row with the same pair breaks the key. Every column is not
        // null and nothing is autoincrement, so callers supply all six values, for example (5, a
        // name, 2, 1, 0, 40).
        return String.format("create table " + TABLE_NAME + " (%s integer not null,"
                + "%s text not null,%s integer not null,%s integer not null,"
                + "%s integer not null,%s integer not null,"
                + "primary key (%s,%s))",
                COL_ID,
                COL_NAME,
                COL_QUANTITY,
                COL_MEASURE,
                COL_CHANGE,
                COL_WO_ID,
                COL_ID,
                COL_WO_ID);
    }

    public static String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_NAME,
                COL_QUANTITY,
                COL_MEASURE,
                COL_CHANGE,
                COL_WO_ID

        };
    }
}
