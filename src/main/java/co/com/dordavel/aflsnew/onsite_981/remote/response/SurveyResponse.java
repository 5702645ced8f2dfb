/*
 * Stores surveys received as a Gson array, replacing existing rows that have the same ids. Each
 * entry is re-parsed into org.json. Its survey is saved through saveSurvey, which saves the
 * questions, which in turn save their response choices. The entry's service id list is then linked
 * to the survey. A JSON error in the outer loop abandons the remaining entries, while errors
 * inside the question and choice loops skip only the bad item.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.response;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveyqres;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveyquestions;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveys;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveyservices;
import co.com.dordavel.aflsnew.onsite_981.entity.Survey;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyqrespchoice;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyquestion;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyResponse {

    public static final String LOG_TAG = "SurveyResponse";

    public void processSurvey(JsonArray _survey) {

        Survey survey;

        try {

            for (int i = 0; i < _survey.size(); i++) {
                final JsonObject rootObject = _survey.get(i).getAsJsonObject();

                JsonParser parser = new JsonParser();
                // Round-trips the element through its string form so the rest of the code works
                // with the org.json API.
                JsonObject gsonObject = parser.parse(rootObject.toString()).getAsJsonObject();


                final JSONObject objSurvey = new JSONObject(gsonObject.toString());

                // The entry's "Survey" object is passed in, and getSurveyFrom reads a further
                // "Survey" inside it. The expected shape is therefore
                // {"Survey":{"Survey":{...}},"IdServices":[...]}.
                survey = getSurveyFrom(objSurvey.getJSONObject("Survey"));

                saveSurveyService(objSurvey.optJSONArray("IdServices"), survey);

            }

        } catch (JSONException e) {
            // The handler sits outside the loop, so one malformed entry stops processing of every
            // later entry.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the inner "Survey" object is missing.
     */
    public Survey getSurveyFrom(JSONObject object) {
        try {
            return saveSurvey(object.getJSONObject("Survey"));
        } catch (JSONException e) {
            Log.d(LOG_TAG, "ERROR getSurveyFrom" + e);
        }

        return null;
    }

    public Survey saveSurvey(JSONObject json) {
        Survey survey = new Survey();
        survey.convertFrom(json);

        // An existing survey with the same id is deleted before adding, so a resync replaces it
        // rather than duplicating it.
        if (Surveys.getInstance().findExist(survey.getSurveyid())) {
            Surveys.getInstance().delete(survey.getSurveyid());
        }

        Surveys.getInstance().add(survey);

        survey.setListSurveyQuestion(new ArrayList<Surveyquestion>());
        survey.setListSurveyQuestion(saveQuestions(json.optJSONArray("Questions"),
                survey.getSurveyid()));

        return survey;
    }

    public void saveSurveyService(JSONArray serviceArray, Survey survey) {

        Surveyservices surveyservices = Surveyservices.getInstance();
        // All service links for the survey are cleared first. Each id is then read as a string and
        // converted with Integer.valueOf; a non-numeric id throws NumberFormatException, which is
        // not a JSONException.
        surveyservices.delete(survey.getSurveyid());

        Surveyservice surveyservice;

        for (int i = 0; i < serviceArray.length(); i++) {
            surveyservice = new Surveyservice();
            surveyservice.setServiceid(Integer.valueOf(serviceArray.optString(i)));
            surveyservice.setSurveyid(survey.getSurveyid());
            surveyservices.add(surveyservice);
        }

    }

    public ArrayList<Surveyquestion> saveQuestions(JSONArray quesArray, long surveyid) {
        Surveyquestions questions = Surveyquestions.getInstance();
        // Earlier questions for the survey are cleared. Each question is stored before its choices
        // are read, so a question lacking ResponseChoices remains stored but is left out of the
        // returned list.
        questions.deleteList(surveyid);

        ArrayList<Surveyquestion> list = new ArrayList<>();

        for (int i = 0; i < quesArray.length(); i++) {
            try {
                JSONObject ques = quesArray.getJSONObject(i);
                Surveyquestion question = new Surveyquestion();
                question.convertFrom(ques);

                questions.add(question);

                question.setListSurveyResponceChoice(saveSurveyResponceChoice(
                        ques.getJSONArray("ResponseChoices"), question.getQuestionid()));

                list.add(question);

            } catch (JSONException e1) {
                Log.d("WorkOrderSync", "ErrorsaveQuestions" + e1);
            }

        }

        return list;
    }

    public ArrayList<Surveyqrespchoice> saveSurveyResponceChoice(JSONArray surveyResponceArray, long questionid) {

        Surveyqres choices = Surveyqres.getInstance();
        // Earlier choices for the question are cleared. A malformed choice is logged and skipped
        // while the rest are still saved.
        choices.delete(questionid);

        ArrayList<Surveyqrespchoice> list = new ArrayList<>();

        for (int i = 0; i < surveyResponceArray.length(); i++) {
            try {
                JSONObject surveyResChoice = surveyResponceArray.getJSONObject(i);
                Surveyqrespchoice surveyqrespchoice = new Surveyqrespchoice();
                surveyqrespchoice.convertFrom(surveyResChoice);

                choices.add(surveyqrespchoice);

                list.add(surveyqrespchoice);

            } catch (JSONException e) {
                Log.d("WorkOrderSync", "saveSurveyResponceChoice" + e);
            }
        }

        return list;
    }
}
