/*
 * Names the survey table and its twenty-two columns, builds the SQLite create statement, and
 * returns the same names in the same order from getColumns. Every column is not null and none has
 * a default, so an insert has to supply all twenty-two values or SQLite rejects the row.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class SurveyTable {
    public static final String TABLE_NAME = "AFW_SURVEY";
    /**
     * Integer primary key with no autoincrement. SurveyquestionTable and SurveyserviceTable each
     * declare a SurveyId column of the same name.
     */
    public static final String COL_SURVEYID = "SurveyId";
    public static final String COL_APPLICATIONID = "ApplicationId";
    public static final String COL_CATEGORYID = "CategoryId";
    public static final String COL_COMPANYID = "CompanyId";
    public static final String COL_CONCEPTID = "ConceptId";
    public static final String COL_CREATEDBY = "CreatedBy";
    public static final String COL_PROJECTID = "ProjectId";
    public static final String COL_MODIFIEDBY = "ModifiedBy";
    public static final String COL_SATISFACTIONLEVEL = "SatisfactionLevel";
    public static final String COL_STATUS = "Status";
    /**
     * This date, CreationDate and EndDate are declared TEXT, so they are stored as whatever string
     * the caller binds and compare as text.
     */
    public static final String COL_STARTDATE = "StartDate";
    public static final String COL_TITLE = "Title";
    public static final String COL_CREATIONDATE = "CreationDate";
    public static final String COL_DEACTIVATIONREASON = "DeactivationReason";
    public static final String COL_DESCRIPTION = "Description";
    public static final String COL_ENDDATE = "EndDate";
    public static final String COL_EXITPAGE = "ExitPage";
    public static final String COL_NAME = "Name";
    public static final String COL_OBSERVATIONS = "Observations";
    /**
     * The last three flags, IsActive, IsAnswered and IsDefaultSatisfactionLevel, are INTEGER not
     * null, so each needs a value even when false.
     */
    public static final String COL_ISACTIVE = "IsActive";
    public static final String COL_ISANSWERED = "IsAnswered";
    public static final String COL_ISDEFAULTSATISFACTIONLEVEL = "IsDefaultSatisfactionLevel";

    public static String createTableStringSurvey(){
        // The pattern has ten INTEGER slots, then nine TEXT slots from StartDate to Observations,
        // then three INTEGER slots. Adding a column needs both a placeholder and an argument at
        // the same position, or every later name shifts into the wrong type. Too few arguments
        // throws MissingFormatArgumentException.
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
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null,"+
                        "%s TEXT not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null,"+
                        "%s INTEGER not null)",
                COL_SURVEYID,
                COL_APPLICATIONID,
                COL_CATEGORYID,
                COL_COMPANYID,
                COL_CONCEPTID,
                COL_CREATEDBY,
                COL_PROJECTID,
                COL_MODIFIEDBY,
                COL_SATISFACTIONLEVEL,
                COL_STATUS,
                COL_STARTDATE,
                COL_TITLE,
                COL_CREATIONDATE,
                COL_DEACTIVATIONREASON,
                COL_DESCRIPTION,
                COL_ENDDATE,
                COL_EXITPAGE,
                COL_NAME,
                COL_OBSERVATIONS,
                COL_ISACTIVE,
                COL_ISANSWERED,
                COL_ISDEFAULTSATISFACTIONLEVEL);
    }

    /**
     * Positions match the create statement, so index 0 is SurveyId and index 21 is
     * IsDefaultSatisfactionLevel.
     */
    static public String [] getColumns(){
        return new String[]{
                COL_SURVEYID,
                COL_APPLICATIONID,
                COL_CATEGORYID,
                COL_COMPANYID,
                COL_CONCEPTID,
                COL_CREATEDBY,
                COL_PROJECTID,
                COL_MODIFIEDBY,
                COL_SATISFACTIONLEVEL,
                COL_STATUS,
                COL_STARTDATE,
                COL_TITLE,
                COL_CREATIONDATE,
                COL_DEACTIVATIONREASON,
                COL_DESCRIPTION,
                COL_ENDDATE,
                COL_EXITPAGE,
                COL_NAME,
                COL_OBSERVATIONS,
                COL_ISACTIVE,
                COL_ISANSWERED,
                COL_ISDEFAULTSATISFACTIONLEVEL
        };
    }



}
