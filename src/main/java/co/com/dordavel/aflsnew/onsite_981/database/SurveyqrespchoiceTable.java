/*
 * Names the response-choice table, builds its create statement with five not-null columns keyed by
 * ResponseId, and lists the names in create order.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class SurveyqrespchoiceTable {
    public static final String TABLE_NAME = "AFW_SURVEY_QRESP_CHOICE";
    public static final String COL_RESPONSEID = "ResponseId";
    public static final String COL_QUESTIONID = "QuestionId";
    /**
     * Despite the Java name, the stored column is QuestionOrder, the same name SurveyquestionTable
     * uses for its ordering column.
     */
    public static final String COL_RESPONSEORDER = "QuestionOrder";
    public static final String COL_ISCHOICEMANDATORY = "IsChoiceMandatory";
    public static final String COL_TEXT = "Text";

    public static String createTableStringSurveyqrespchoice(){
        // ResponseId is the key and has no autoincrement. QuestionId has the same column name as
        // SurveyquestionTable's key. Text is the only TEXT column.
        return String.format("create table " + TABLE_NAME +
                        " ("+
                        "%s INTEGER not null primary key, "+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s TEXT not null)",
                COL_RESPONSEID,
                COL_QUESTIONID,
                COL_RESPONSEORDER,
                COL_ISCHOICEMANDATORY,
                COL_TEXT);
    }

    static public String [] getColumns(){
        return new String[]{
                COL_RESPONSEID,
                COL_QUESTIONID,
                COL_RESPONSEORDER,
                COL_ISCHOICEMANDATORY,
                COL_TEXT
        };
    }

}
