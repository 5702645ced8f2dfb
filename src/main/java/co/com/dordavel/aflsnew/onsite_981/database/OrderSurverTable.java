/*
 * Defines AFLS_ORDER_SURVEY, linking an order id to a survey id with an answered marker, and its
 * column list.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class OrderSurverTable {

    //Table name
    public static final String TABLE_NAME = "AFLS_ORDER_SURVEY";
    //Columns
    public static final String COL_ID = "ORD_SUR_ID";
    public static final String COL_ORDER_ID = "ORD_SUR_ORDER_ID";
    public static final String COL_SURVEY_ID = "ORD_SUR_SURVEY_ID";
    public static final String COL_SURVEY_WAS_ANSWERED = "ORD_SUR_WAS_ANSWERED";


    //Add String Script
    public static String createTableStringOrderSurver(){

        // IF NOT EXISTS makes a repeated run a no-op; the UNIQUE order id allows at most one row
        // per order, so a second insert for the same order fails.
        String sql = String.format(" CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (%s integer primary key autoincrement, %s integer not null UNIQUE, %s integer not null, %s integer not null )",
                COL_ID,
                COL_ORDER_ID,
                COL_SURVEY_ID,
                COL_SURVEY_WAS_ANSWERED
               );



        return sql;
    }

    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_ID,
                COL_ORDER_ID,
                COL_SURVEY_ID,
                COL_SURVEY_WAS_ANSWERED

        };

    }

}
