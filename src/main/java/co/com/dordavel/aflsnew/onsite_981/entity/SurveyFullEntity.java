/*
 * Bundles a Survey with concept and question strings and serializes them as one object.
 * DataConcept and Questions are written as strings, and the survey is nested under "Survey"
 * through its own toJSON or toGSON.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyFullEntity implements IJSONSerializer, IJSONDeserializer {

	private ArrayList<Surveyanswer> answers = new ArrayList<Surveyanswer>();
	private int IdsServices[] = new int[] {};
	/**
	 * Both start as empty strings and are serialized as held.
	 */
	private String dataConcept = new String(), Questions = new String();	
	/**
	 * The default Survey has null DeactivationReason, ExitPage and Observations, which Survey's
	 * serializers dereference. A filled survey must therefore be set before toJSON or toGSON.
	 */
	private Survey survey = new Survey();

	public SurveyFullEntity() {

	}

	public ArrayList<Surveyanswer> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<Surveyanswer> answers) {
		this.answers = answers;
	}	

	public String getDataConcept() {
		return dataConcept;
	}

	public String getQuestions() {
		return Questions;
	}

	
	public Survey getSurvey() {
		return survey;
	}

	public void setSurvey(Survey survey) {
		this.survey = survey;
	}


	/**
	 * Empty body: reading JSON changes no field.
	 */
	@Override
	public void convertFrom(JSONObject obj) throws ServerException, JSONException {
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject objmaster = new JSONObject();

		objmaster.put("DataConcept", getDataConcept());
		objmaster.put("Questions", getQuestions());
		objmaster.put("Survey", getSurvey().toJSON());

		return objmaster;
	}

	@Override
	public JsonObject toGSON() {
		JsonObject obj = new JsonObject();
		obj.addProperty("DataConcept", getDataConcept());
		obj.addProperty("Questions", getQuestions());
		obj.add("Survey",getSurvey().toGSON());		
		return obj;
	}

}
