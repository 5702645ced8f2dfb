/*
 * Names the survey-to-service link table, builds its create statement with an autoincrement key
 * and two not-null integer ids, and lists all three names in create order. Only the key is unique,
 * so the same SurveyId and ServiceId pair can be stored twice.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class SurveyserviceTable {
    public static final String TABLE_NAME = "SURVEY_SERVICE";
    public static final String COL_ID = "Id";
    public static final String COL_SURVEYID = "SurveyId";
    public static final String COL_SERVICEID = "ServiceId";


    public static String createTableStringSurveyservice(){
        return String.format("create table " + TABLE_NAME +
                        " ("+
                        "%s INTEGER not null primary key autoincrement, "+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null)",
                COL_ID,
                COL_SURVEYID,
                COL_SERVICEID);
    }

    static public String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_SURVEYID,
                COL_SERVICEID
        };
    }

}
