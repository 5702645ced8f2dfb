/*
 * Holds one survey question and converts it to and from JSON. convertFrom fills the scalar fields
 * from a server-style object, turning boolean flags into 1 or 0 and JSON nulls in two text fields
 * into empty strings. toJSON (org.json) and toGSON (Gson) write the same keys back, with the flags
 * as booleans. Neither writes the stored choice list: both ask the Surveyqres singleton for the
 * choices of this question id and embed each choice's own JSON. The serializers expect
 * justificationlabel to be non-null, which convertFrom guarantees.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveyqres;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Surveyquestion implements IJSONSerializer, IJSONDeserializer {

    /**
     * Only reached through its getter and setter. The serializers take ResponseChoices from
     * Surveyqres by question id, so changing this list does not change the JSON output.
     */
    private ArrayList<Surveyqrespchoice> listSurveyResponceChoice;
    private int questionid;
    private int surveyid;
    private int modifiedby;
    private int choicemandatory;
    private int maxvalue;
    private int questiontypecode;
    private int questionorder;
    private int createdby;
    private String creationdate;
    private String justificationlabel;
    private String helptext;
    private String title;
    /**
     * This and the other "is" flags are ints here but booleans in JSON. Any nonzero value is
     * written as true, and convertFrom stores only 1 or 0, so a round trip turns a stored 2 into
     * 1.
     */
    private int ismandatory;
    private int isjustificationrequired;
    private int isdeleted;
    private int isincludedtoreport;
    private int isjustificationmandatory;
    /**
     * Only reachable through its getter and setter; it is not part of the JSON output or toString.
     */
    private Surveyanswer surveyanswer;

    public Surveyquestion() {
        super();
    }

    /**
     * Sets every scalar field. The choice list and the answer stay null until their setters are
     * called.
     */
    public Surveyquestion(int questionid, int surveyid, int modifiedby, int choicemandatory,
                          int maxvalue, int questiontypecode, int questionorder, int createdby,
                          String creationdate, String justificationlabel, String helptext,
                          String title, int ismandatory, int isjustificationrequired, int isdeleted,
                          int isincludedtoreport, int isjustificationmandatory) {
        super();
        this.questionid = questionid;
        this.surveyid = surveyid;
        this.modifiedby = modifiedby;
        this.choicemandatory = choicemandatory;
        this.maxvalue = maxvalue;
        this.questiontypecode = questiontypecode;
        this.questionorder = questionorder;
        this.createdby = createdby;
        this.creationdate = creationdate;
        this.justificationlabel = justificationlabel;
        this.helptext = helptext;
        this.title = title;
        this.ismandatory = ismandatory;
        this.isjustificationrequired = isjustificationrequired;
        this.isdeleted = isdeleted;
        this.isincludedtoreport = isincludedtoreport;
        this.isjustificationmandatory = isjustificationmandatory;
    }

    /**
     * @return the questionid
     */
    public int getQuestionid() {
        return questionid;
    }

    /**
     * @param questionid the questionid to set
     */
    public void setQuestionid(int questionid) {
        this.questionid = questionid;
    }

    /**
     * @return the surveyid
     */
    public int getSurveyid() {
        return surveyid;
    }

    /**
     * @param surveyid the surveyid to set
     */
    public void setSurveyid(int surveyid) {
        this.surveyid = surveyid;
    }

    /**
     * @return the modifiedby
     */
    public int getModifiedby() {
        return modifiedby;
    }

    /**
     * @param modifiedby the modifiedby to set
     */
    public void setModifiedby(int modifiedby) {
        this.modifiedby = modifiedby;
    }

    /**
     * @return the choicemandatory
     */
    public int getChoicemandatory() {
        return choicemandatory;
    }

    /**
     * @param choicemandatory the choicemandatory to set
     */
    public void setChoicemandatory(int choicemandatory) {
        this.choicemandatory = choicemandatory;
    }

    /**
     * @return the maxvalue
     */
    public int getMaxvalue() {
        return maxvalue;
    }

    /**
     * @param maxvalue the maxvalue to set
     */
    public void setMaxvalue(int maxvalue) {
        this.maxvalue = maxvalue;
    }

    /**
     * @return the questiontypecode
     */
    public int getQuestiontypecode() {
        return questiontypecode;
    }

    /**
     * @param questiontypecode the questiontypecode to set
     */
    public void setQuestiontypecode(int questiontypecode) {
        this.questiontypecode = questiontypecode;
    }

    /**
     * @return the questionorder
     */
    public int getQuestionorder() {
        return questionorder;
    }

    /**
     * @param questionorder the questionorder to set
     */
    public void setQuestionorder(int questionorder) {
        this.questionorder = questionorder;
    }

    /**
     * @return the createdby
     */
    public int getCreatedby() {
        return createdby;
    }

    /**
     * @param createdby the createdby to set
     */
    public void setCreatedby(int createdby) {
        this.createdby = createdby;
    }

    /**
     * @return the creationdate
     */
    public String getCreationdate() {
        return creationdate;
    }

    /**
     * @param creationdate the creationdate to set
     */
    public void setCreationdate(String creationdate) {
        this.creationdate = creationdate;
    }

    /**
     * @return the justificationlabel
     */
    public String getJustificationlabel() {
        return justificationlabel;
    }

    /**
     * @param justificationlabel the justificationlabel to set
     */
    public void setJustificationlabel(String justificationlabel) {
        this.justificationlabel = justificationlabel;
    }

    /**
     * @return the helptext
     */
    public String getHelptext() {
        return helptext;
    }

    /**
     * @param helptext the helptext to set
     */
    public void setHelptext(String helptext) {
        this.helptext = helptext;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the ismandatory
     */
    public int getIsmandatory() {
        return ismandatory;
    }

    /**
     * @param ismandatory the ismandatory to set
     */
    public void setIsmandatory(int ismandatory) {
        this.ismandatory = ismandatory;
    }

    /**
     * @return the isjustificationrequired
     */
    public int getIsjustificationrequired() {
        return isjustificationrequired;
    }

    /**
     * @param isjustificationrequired the isjustificationrequired to set
     */
    public void setIsjustificationrequired(int isjustificationrequired) {
        this.isjustificationrequired = isjustificationrequired;
    }

    /**
     * @return the isdeleted
     */
    public int getIsdeleted() {
        return isdeleted;
    }

    /**
     * @param isdeleted the isdeleted to set
     */
    public void setIsdeleted(int isdeleted) {
        this.isdeleted = isdeleted;
    }

    /**
     * @return the isincludedtoreport
     */
    public int getIsincludedtoreport() {
        return isincludedtoreport;
    }

    /**
     * @param isincludedtoreport the isincludedtoreport to set
     */
    public void setIsincludedtoreport(int isincludedtoreport) {
        this.isincludedtoreport = isincludedtoreport;
    }

    /**
     * @return the isjustificationmandatory
     */
    public int getIsjustificationmandatory() {
        return isjustificationmandatory;
    }

    /**
     * @param isjustificationmandatory the isjustificationmandatory to set
     */
    public void setIsjustificationmandatory(int isjustificationmandatory) {
        this.isjustificationmandatory = isjustificationmandatory;
    }

    public ArrayList<Surveyqrespchoice> getListSurveyResponceChoice() {
        return listSurveyResponceChoice;
    }

    public void setListSurveyResponceChoice(ArrayList<Surveyqrespchoice> listSurveyResponceChoice) {
        this.listSurveyResponceChoice = listSurveyResponceChoice;
    }

    public Surveyanswer getSurveyanswer() {
        return surveyanswer;
    }

    public void setSurveyanswer(Surveyanswer surveyanswer) {
        this.surveyanswer = surveyanswer;
    }

    /**
     * Writes the question under server key names, with "Id" holding questionid. The response
     * choices are fetched at call time, so the result depends on what Surveyqres holds when this
     * runs.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Id", getQuestionid());
        json.put("ChoiceMandatory", getChoicemandatory());
        json.put("MaxValue", getMaxvalue());
        json.put("QuestionTypeCode", getQuestiontypecode());
        json.put("QuestionOrder", getQuestionorder());
        json.put("CreatedBy", getCreatedby());
        json.put("ModifiedBy", getModifiedby());
        json.put("SurveyId", getSurveyid());
        // The label must be non-null here because equalsIgnoreCase is called on it. A label
        // holding the text "null" in any letter case is written as an empty string.
        String justificationLabel = (this.getJustificationlabel().equalsIgnoreCase("null")) ? "" : this.getJustificationlabel();
        json.put("JustificationLabel", justificationLabel);
        // Help text is written exactly as stored, with no "null" check here. Values loaded through
        // convertFrom have already had that text replaced by "".
        json.put("HelpText", getHelptext());
        // Writes an int flag as a boolean: isdeleted 0 becomes false, and 1 or 2 become true.
        json.put("IsDeleted", (getIsdeleted() != 0));
        json.put("IsIncludedToReport", (getIsincludedtoreport() != 0));
        json.put("IsJustificationMandatory", (getIsjustificationmandatory() != 0));
        json.put("IsMandatory", (getIsmandatory() != 0));
        json.put("IsJustificationRequired", (getIsjustificationrequired() != 0));
        json.put("Title", getTitle());
        JSONArray surveysChoices = new JSONArray();

        // Each choice found for this question id is added to the array in list order, as produced
        // by its own toJSON.
        ArrayList<Surveyqrespchoice> surveyqrespchoicesList =
                Surveyqres.getInstance().getListChoiceByQuestionId(getQuestionid());
        Log.d("surveyqrespchoicesList", String.valueOf(surveyqrespchoicesList));
        for (Surveyqrespchoice surveyChoice : surveyqrespchoicesList) {
            surveysChoices.put(surveyChoice.toJSON());
        }
        json.put("ResponseChoices", surveysChoices);
        json.put("CreationDate", this.getCreationdate());
        return json;
    }

    /**
     * Reads the numeric fields with optInt, which gives 0 for a missing or non-numeric key, so
     * those fields never cause an exception. The text fields use getString, which throws when a
     * key is absent. The choice list and the answer are not read here.
     */
    @Override
    public void convertFrom(JSONObject jsonObject) {
        try {
            setQuestionid(jsonObject.optInt("Id"));
            setSurveyid(jsonObject.optInt("SurveyId"));
            setModifiedby(jsonObject.optInt("ModifiedBy"));
            setChoicemandatory(jsonObject.optInt("ChoiceMandatory"));
            setMaxvalue(jsonObject.optInt("MaxValue"));
            setQuestiontypecode(jsonObject.optInt("QuestionTypeCode"));
            setQuestionorder(jsonObject.optInt("QuestionOrder"));
            setCreatedby(jsonObject.optInt("CreatedBy"));
            // getString throws if the key is missing. Fields set before the throw keep their new
            // values and later ones are skipped. For example, if "Title" is absent, the five flags
            // keep whatever they held before.
            setCreationdate(jsonObject.getString("CreationDate"));
            // A JSON null read through getString arrives as the text "null". It is stored as "",
            // which also meets the toJSON precondition on this field.
            String justificationLabel = (jsonObject.getString("JustificationLabel").equalsIgnoreCase("null")) ? "" : jsonObject.getString("JustificationLabel");
            setJustificationlabel(justificationLabel);
            // Help text gets the same "null"-to-empty mapping; Title below gets none.
            String helpText = (!jsonObject.getString("HelpText").equalsIgnoreCase("null")) ? jsonObject.getString("HelpText") : "";
            setHelptext(helpText);
            setTitle(jsonObject.getString("Title"));
            // optBoolean gives false when the key is missing or not a boolean, so the flag becomes
            // 0. A true value becomes 1.
            setIsmandatory((jsonObject.optBoolean("IsMandatory")) ? 1 : 0);
            setIsjustificationrequired((jsonObject.optBoolean("IsJustificationRequired")) ? 1 : 0);
            setIsdeleted((jsonObject.optBoolean("IsDeleted")) ? 1 : 0);
            setIsincludedtoreport((jsonObject.optBoolean("IsIncludedToReport")) ? 1 : 0);
            setIsjustificationmandatory((jsonObject.optBoolean("IsJustificationMandatory")) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Lists only the scalar fields; the choice list and the answer are left out.
     */
    @Override
    public String toString() {
        return " { questionid=" + questionid + ", surveyid=" + surveyid + ", modifiedby="
                + modifiedby + ", choicemandatory=" + choicemandatory + ", maxvalue=" + maxvalue
                + ", questiontypecode=" + questiontypecode + ", questionorder=" + questionorder
                + ", createdby=" + createdby + ", creationdate=" + creationdate
                + ", justificationlabel=" + justificationlabel + ", helptext=" + helptext
                + ", title=" + title + ", ismandatory=" + ismandatory + ", isjustificationrequired="
                + isjustificationrequired + ", isdeleted=" + isdeleted + ", isincludedtoreport="
                + isincludedtoreport + ", isjustificationmandatory=" + isjustificationmandatory
                + "}";
    }

    /**
     * Mirrors toJSON with Gson tree types: same keys, the same "null" label mapping, the same
     * int-to-boolean flags, and choices from Surveyqres, each via its own toGSON. Changes to one
     * method's keys need the same change in the other.
     */
    @Override
    public JsonObject toGSON() {
        JsonObject json = new JsonObject();
        json.addProperty("Id", getQuestionid());
        json.addProperty("ChoiceMandatory", getChoicemandatory());
        json.addProperty("MaxValue", getMaxvalue());
        json.addProperty("QuestionTypeCode", getQuestiontypecode());
        json.addProperty("QuestionOrder", getQuestionorder());
        json.addProperty("CreatedBy", getCreatedby());
        json.addProperty("ModifiedBy", getModifiedby());
        json.addProperty("SurveyId", getSurveyid());
        String justificationLabel = (this.getJustificationlabel().equalsIgnoreCase("null")) ? "" : this.getJustificationlabel();
        json.addProperty("JustificationLabel", justificationLabel);
        json.addProperty("HelpText", getHelptext());
        json.addProperty("IsDeleted", (getIsdeleted() != 0));
        json.addProperty("IsIncludedToReport", (getIsincludedtoreport() != 0));
        json.addProperty("IsJustificationMandatory", (getIsjustificationmandatory() != 0));
        json.addProperty("IsMandatory", (getIsmandatory() != 0));
        json.addProperty("IsJustificationRequired", (getIsjustificationrequired() != 0));
        json.addProperty("Title", getTitle());
        JsonArray surveysChoices = new JsonArray();

        ArrayList<Surveyqrespchoice> surveyqrespchoicesList =
                Surveyqres.getInstance().getListChoiceByQuestionId(getQuestionid());
        Log.d("surveyqrespchoicesList", String.valueOf(surveyqrespchoicesList));
        for (Surveyqrespchoice surveyChoice : surveyqrespchoicesList) {
            surveysChoices.add(surveyChoice.toGSON());
        }
        json.add("ResponseChoices", surveysChoices);
        json.addProperty("CreationDate", this.getCreationdate());
        return json;
    }
}
