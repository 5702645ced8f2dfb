/*
 * Names the signature table and its seven columns, builds its SQLite create statement, and lists
 * the same seven names in create order through getColumns.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public final class SignatureTable {

    public static final String TABLE_NAME = "AFLS_SIGNATURE";
    public static final String COL_ID = "signature_id";
    public static final String COL_ID_WO = "signature_id_wo";
    public static final String COL_EXTENSION = "signature_extension";
    public static final String COL_PATH = "signature_file_path";
    /**
     * Declared real, so a size may hold a fractional value.
     */
    public static final String COL_SIZE = "signature_file_size";
    public static final String COL_FILE_NAME = "signature_file_name";
    public static final String COL_SYNC = "signature_sync";

    /**
     * Only COL_ID_WO and COL_SYNC are not null. Extension, path, size and file name may be left
     * null on insert. The doubled spaces in the pattern do not change the SQL.
     */
    public static String createTableStringSignature(){
        return String.format("create table " + TABLE_NAME + " (%s integer primary key autoincrement, %s integer  not null,"
                        + "%s text ,%s text ,%s real ,"
                        + "%s text ,%s integer not null)",
                COL_ID,
                COL_ID_WO,
                COL_EXTENSION,
                COL_PATH,
                COL_SIZE,
                COL_FILE_NAME,
                COL_SYNC);
    }

    public static String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_ID_WO,
                COL_EXTENSION,
                COL_PATH,
                COL_SIZE,
                COL_FILE_NAME,
                COL_SYNC

        };
    }

}
