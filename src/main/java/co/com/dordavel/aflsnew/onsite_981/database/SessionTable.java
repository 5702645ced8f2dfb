/*
 * Defines the session table: createTableStringSession creates an autoincrement key plus three
 * nullable text columns, and getColumns supplies names for projections on it.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class SessionTable {

    public static final String TABLE_NAME = "AFLS_SESSION";
    public static final String COL_ID = "session_col_id";
    public static final String COL_URL = "session_url";
    public static final String COL_USERNAME = "session_username";
    public static final String COL_PROVIDER = "session_provider";

    public static String createTableStringSession(){
        return String.format("create table " + TABLE_NAME + " ("+
                        "%s integer primary key autoincrement,"+
                        "%s text null,"+
                        "%s text null,"+
                        "%s text null)",
                COL_ID,
                COL_URL,
                COL_USERNAME,
                COL_PROVIDER);
    }

    /**
     * Leaves out COL_ID, so a projection built from this array returns the url at index 0, the
     * username at 1 and the provider at 2.
     */
    public static String [] getColumns(){
        return new String[]{
                COL_URL,
                COL_USERNAME,
                COL_PROVIDER
        };
    }

}
