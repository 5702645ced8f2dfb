/*
 * Names the user data table and its thirteen columns, builds the SQLite create statement, and
 * returns the same names in create order, which differs from the field order. The id column is an
 * autoincrement key, separate from the spec_id value, which is not null.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

/**
 * Models a table we can use to store a user data.
 *
 */
public class UserDataTable {

    public static final String TABLE_NAME = "AFLS_USER_DATA";
    public static final String COL_ID = "id";
    public static final String COL_ID_SPECIALIST = "spec_id";
    public static final String COL_NAME = "spec_name";
    public static final String COL_FULL_NAME = "spec_full_name";
    public static final String COL_EMAIL = "spec_email";
    public static final String COL_PHONE = "spec_phone";
    public static final String COL_USERNAME = "spec_username";
    public static final String COL_PASSWORD = "spec_password";
    public static final String COL_CONFIRM_CREDENTIALS = "spec_confirm_credentials";
    public static final String COL_AUTHENTICATION_TOKEN_TYPE = "spec_authentication_token_type";
    public static final String COL_AUTHENTICATION_TYPE = "spec_authentication_type";
    public static final String COL_URL = "spec_url";
    public static final String COL_ACCESS_TOKEN = "spec_access_token";

    /**
     * Create a table to store user data
     *
     * @return The SQL statement that creates the user data table
     */
    public static String createTableStringUserData() {

        // Not null applies to spec_id, username, password, authentication token type, url, name
        // and full name. Access token, confirm credentials, authentication type, phone and email
        // may be null. For example, a row without a url fails the insert under the not-null check.
        return String.format("create table " + TABLE_NAME + " (%s integer primary key autoincrement, %s integer not null, "
                        + "%s text not null,%s text not null,%s text,"
                        + "%s text,%s text not null,%s text,"
                        + "%s text not null,%s text not null,%s text not null,"
                        + "%s text,%s text )",
                COL_ID,
                COL_ID_SPECIALIST,
                COL_USERNAME,
                COL_PASSWORD,
                COL_ACCESS_TOKEN,
                COL_CONFIRM_CREDENTIALS,
                COL_AUTHENTICATION_TOKEN_TYPE,
                COL_AUTHENTICATION_TYPE,
                COL_URL,
                COL_NAME,
                COL_FULL_NAME,
                COL_PHONE,
                COL_EMAIL);
    }

    public static String [] getColumns(){
        // Matches the create statement's argument order, so index 2 is the username and index 12
        // is the email.
        return new String[]{
                COL_ID,
                COL_ID_SPECIALIST,
                COL_USERNAME,
                COL_PASSWORD,
                COL_ACCESS_TOKEN,
                COL_CONFIRM_CREDENTIALS,
                COL_AUTHENTICATION_TOKEN_TYPE,
                COL_AUTHENTICATION_TYPE,
                COL_URL,
                COL_NAME,
                COL_FULL_NAME,
                COL_PHONE,
                COL_EMAIL

        };
    }

}
