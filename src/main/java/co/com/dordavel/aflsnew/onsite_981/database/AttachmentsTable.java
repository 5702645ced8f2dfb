/*
 * Defines the AFLS_ATTHMENTS table for files attached to a work order, recording local and server
 * ids, file metadata, capture place and a sync flag; getColumns lists all fourteen columns in
 * create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public final class AttachmentsTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_ATTHMENTS";

    //Columns
    public static final String COL_ID = "attachment_id";
    public static final String COL_ID_WO = "attachment_id_wo";
    /**
     * This column is nullable, while the work-order id and sync columns are not null.
     */
    public static final String COL_ID_SERVER = "attachment_id_server";
    public static final String COL_TYPE = "attachment_type";
    public static final String COL_EXTENSION = "attachment_extension";
    public static final String COL_DESC = "attachment_description";
    public static final String COL_PATH = "attachment_file_path";
    public static final String COL_SIZE = "attachment_file_size";
    public static final String COL_FILE_NAME = "attachment_file_name";
    public static final String COL_CREATION_DATE = "attachment_creation_date";
    public static final String COL_LATITUDE = "attachment_latitude";
    public static final String COL_LONGITUDE = "attachment_longitude";
    public static final String COL_ADDRESS = "attachment_address";
    /**
     * Declared integer not null, so every insert must set it.
     */
    public static final String COL_SYNC = "attachment_sync";
    //Add String Script
    public static String createTableStringAttachment(){

        // Autoincrement keeps SQLite from reusing ids of deleted rows; size, latitude and
        // longitude are real, and the datetime creation date gets NUMERIC affinity, since SQLite
        // has no date type.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement, %s integer  not null,%s integer,%s text ,%s text ,%s text ,%s text ,%s real ,%s text ,%s datetime,%s real ,%s real ,%s text ,%s integer not null)",
                COL_ID,
                COL_ID_WO,
                COL_ID_SERVER,
                COL_TYPE,
                COL_EXTENSION,
                COL_DESC,
                COL_PATH,
                COL_SIZE,
                COL_FILE_NAME,
                COL_CREATION_DATE,
                COL_LATITUDE,
                COL_LONGITUDE,
                COL_ADDRESS,
                COL_SYNC);
        return sql;
    }
    public static String[] getColumns() {

        // Index positions match the create order: index 0 is attachment_id and 13 is
        // attachment_sync.
        return new String[]{
                COL_ID,
                COL_ID_WO,
                COL_ID_SERVER,
                COL_TYPE,
                COL_EXTENSION,
                COL_DESC,
                COL_PATH,
                COL_SIZE,
                COL_FILE_NAME,
                COL_CREATION_DATE,
                COL_LATITUDE,
                COL_LONGITUDE,
                COL_ADDRESS,
                COL_SYNC
        };

    }

}
