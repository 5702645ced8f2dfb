/*
 * Defines AFLS_PREFERENCE_DATA, a key-value store with unique text keys and text values.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class PreferencesTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_PREFERENCE_DATA";
    //Columns
    public static final String COL_ID = "PRE_ID";
    public static final String COL_KEY = "PRE_KEY";
    public static final String COL_VALUE = "PRE_VALUE";


    //Add String Script
    public static String createTableStringPreference(){

        // UNIQUE on the key keeps one row per key, so inserting an existing key fails unless
        // conflict handling replaces it; values are text whatever their type.
        String sql = String.format("create table "+TABLE_NAME+" (%s integer primary key autoincrement, %s text not null UNIQUE, %s text not null)",
                COL_ID,
                COL_KEY,
                COL_VALUE
                );



        return sql;
    }

    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_KEY,
                COL_VALUE
        };

    }

}
