/*
 * Names the survey answers table and its five columns, builds its create statement with every
 * column not null, and lists the same names in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class SurveyanswersTable {
    public static final String TABLE_NAME = "AFW_SURVEY_ANSWERS";
    public static final String COL_ID = "Id";
    public static final String COL_TOKEN = "Token";
    public static final String COL_QUESTIONID = "QuestionId";
    public static final String COL_RESPONSECHOICEID = "ResponseChoiceId";
    public static final String COL_RESPONSEVALUE = "ResponseValue";


    public static String createTableStringSurveyanswers(){
        // ResponseChoiceId and ResponseValue are TEXT while QuestionId is INTEGER. An insert
        // missing any of the five values fails the not-null checks.
        return String.format("create table " + TABLE_NAME +
                        " ("+
                        "%s INTEGER not null primary key, "+
                        "%s TEXT not null,"+
                        "%s INTEGER not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null)",
                COL_ID,
                COL_TOKEN,
                COL_QUESTIONID,
                COL_RESPONSECHOICEID,
                COL_RESPONSEVALUE);
    }

    static public String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_TOKEN,
                COL_QUESTIONID,
                COL_RESPONSECHOICEID,
                COL_RESPONSEVALUE
        };
    }

}
