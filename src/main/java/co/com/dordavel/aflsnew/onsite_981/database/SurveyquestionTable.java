/*
 * Names the survey question table and its seventeen columns, builds the SQLite create statement,
 * and returns the same names in create order from getColumns. Every column is not null without a
 * default, so inserts must carry all seventeen values.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class SurveyquestionTable {
    public static final String TABLE_NAME = "AFW_SURVEY_QUESTION";
    public static final String COL_QUESTIONID = "QuestionId";
    /**
     * Same column name as SurveyTable's key, so a question row is tied to a survey row only by
     * matching values. The create statement declares no foreign key.
     */
    public static final String COL_SURVEYID = "SurveyId";
    public static final String COL_MODIFIEDBY = "ModifiedBy";
    public static final String COL_CHOICEMANDATORY = "ChoiceMandatory";
    public static final String COL_MAXVALUE = "MaxValue";
    public static final String COL_QUESTIONTYPECODE = "QuestionTypeCode";
    /**
     * An INTEGER column; SurveyqrespchoiceTable declares a column with this same name.
     */
    public static final String COL_QUESTIONORDER = "QuestionOrder";
    public static final String COL_CREATEDBY = "CreatedBy";
    /**
     * Declared TEXT, so creation dates are kept as the strings callers bind.
     */
    public static final String COL_CREATIONDATE = "CreationDate";
    public static final String COL_JUSTIFICATIONLABEL = "JustificationLabel";
    public static final String COL_HELPTEXT = "HelpText";
    public static final String COL_TITLE = "Title";
    public static final String COL_ISMANDATORY = "IsMandatory";
    public static final String COL_ISJUSTIFICATIONREQUIRED = "IsJustificationRequired";
    public static final String COL_ISDELETED = "IsDeleted";
    public static final String COL_ISINCLUDEDTOREPORT = "IsIncludedToReport";
    public static final String COL_ISJUSTIFICATIONMANDATORY = "IsJustificationMandatory";


    public static String createTableStringSurveyquestion(){
        // Slot types run eight INTEGER, from QuestionId to CreatedBy, then four TEXT, from
        // CreationDate to Title, then five INTEGER flags. Each argument lands in the slot at its
        // own position, so reordering arguments changes a column's type: moving COL_TITLE before
        // COL_CREATEDBY would make Title INTEGER and CreatedBy TEXT.
        return String.format("create table " + TABLE_NAME +
                        " ("+
                        "%s INTEGER not null primary key, "+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null)",
                COL_QUESTIONID,
                COL_SURVEYID,
                COL_MODIFIEDBY,
                COL_CHOICEMANDATORY,
                COL_MAXVALUE,
                COL_QUESTIONTYPECODE,
                COL_QUESTIONORDER,
                COL_CREATEDBY,
                COL_CREATIONDATE,
                COL_JUSTIFICATIONLABEL,
                COL_HELPTEXT,
                COL_TITLE,
                COL_ISMANDATORY,
                COL_ISJUSTIFICATIONREQUIRED,
                COL_ISDELETED,
                COL_ISINCLUDEDTOREPORT,
                COL_ISJUSTIFICATIONMANDATORY);
    }

    /**
     * Positions match the create statement: index 0 is QuestionId, 11 is Title and 16 is
     * IsJustificationMandatory.
     */
    static public String [] getColumns(){
        return new String[]{
                COL_QUESTIONID,
                COL_SURVEYID,
                COL_MODIFIEDBY,
                COL_CHOICEMANDATORY,
                COL_MAXVALUE,
                COL_QUESTIONTYPECODE,
                COL_QUESTIONORDER,
                COL_CREATEDBY,
                COL_CREATIONDATE,
                COL_JUSTIFICATIONLABEL,
                COL_HELPTEXT,
                COL_TITLE,
                COL_ISMANDATORY,
                COL_ISJUSTIFICATIONREQUIRED,
                COL_ISDELETED,
                COL_ISINCLUDEDTOREPORT,
                COL_ISJUSTIFICATIONMANDATORY
        };
    }

}
