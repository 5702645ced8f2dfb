/*
 * Names the tokens table, builds its create statement, and returns a column list for use with it.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class TokensTable {
    public static final String TABLE_NAME = "AFLS_TOKENS";
    public static final String COL_ID = "token_col_id";
    public static final String COL_TOKEN_ID = "token_id";
    public static final String COL_PLACEHOLDER = "token_placeholder";
    public static final String COL_DEFINITION = "token_definition";


    public static String createTableStringTokens(){
        return String.format("create table " + TABLE_NAME +
                        " ("+
                        "%s integer primary key autoincrement,"+
                        "%s integer not null,"+
                        "%s text null," +
                        "%s text null)",
                COL_ID,
                COL_TOKEN_ID,
                COL_PLACEHOLDER,
                COL_DEFINITION);
    }

    /**
     * Leaves out the autoincrement COL_ID, so index 0 of a projection built from it is token_id.
     * token_id is not null, while placeholder and definition may be null.
     */
    static public String [] getColumns(){
        return new String[]{
                COL_TOKEN_ID,
                COL_PLACEHOLDER,
                COL_DEFINITION
        };
    }

}
