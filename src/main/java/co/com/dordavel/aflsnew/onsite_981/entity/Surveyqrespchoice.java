/*
 * Holds one response choice of a survey question and converts it to and from a JSON object in
 * org.json and Gson form with identical keys. The mandatory flag is an int inside the object and a
 * JSON boolean outside it.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Surveyqrespchoice implements IJSONSerializer, IJSONDeserializer{
	private int responseid, questionid, ischoicemandatory, responseOrder;
	private String text;

	public Surveyqrespchoice() {
		super();
	}

	/**
	 * Takes responseOrder third and ischoicemandatory fourth, unlike the field order, so
	 * positional callers must match this signature.
	 */
	public Surveyqrespchoice(int responseid, int questionid,int responseOrder, int ischoicemandatory, String text) {
		super();
		this.responseid = responseid;
		this.questionid = questionid;
		this.ischoicemandatory = ischoicemandatory;
		this.text = text;
		this.responseOrder = responseOrder;
	}

	public int getResponseid() {
		return responseid;
	}

	public void setResponseid(int responseid) {
		this.responseid = responseid;
	}

	public int getQuestionid() {
		return questionid;
	}

	public void setQuestionid(int questionid) {
		this.questionid = questionid;
	}

	public int getIschoicemandatory() {
		return ischoicemandatory;
	}

	public void setIschoicemandatory(int ischoicemandatory) {
		this.ischoicemandatory = ischoicemandatory;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	

	public int getResponseOrder() {
		return responseOrder;
	}

	public void setResponseOrder(int responseOrder) {
		this.responseOrder = responseOrder;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("Id", this.getResponseid());
		obj.put("QuestionId", this.getQuestionid());
		obj.put("Text", this.getText());
		// Only exactly 1 is true here, so a stored 2 is written as false. Survey's flags instead
		// treat any nonzero value as true.
		obj.put("IsChoiceMandatory", this.getIschoicemandatory() == 1 ? true : false);
		obj.put("ResponseOrder", this.getResponseOrder());
		return obj;
	}

	@Override
	public void convertFrom(JSONObject json) {
		// All five keys are required and are read in this order. The first failure prints the
		// trace and leaves the later fields, down to ResponseOrder, unchanged. IsChoiceMandatory
		// is read with getBoolean and stored as 1 or 0, so a round trip keeps 0 and 1 as they
		// were.
		try {
			this.setResponseid(json.getInt("Id"));
			this.setQuestionid(json.getInt("QuestionId"));
			this.setIschoicemandatory(json.getBoolean("IsChoiceMandatory") ? 1: 0);
			this.setText(json.getString("Text"));
			this.setResponseOrder(json.getInt("ResponseOrder"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ischoicemandatory is shown as the raw int, not as a boolean.
	 */
	@Override
	public String toString() {
		return "Surveyqrespchoice [" + ", responseid="
				+ responseid + ", questionid=" + questionid
				+ ", ischoicemandatory=" + ischoicemandatory
				+ ", responseOrder=" + responseOrder + ", text=" + text + "]";
	}

	@Override
	public JsonObject toGSON() {
		JsonObject obj = new JsonObject();
		obj.addProperty("Id", this.getResponseid());
		obj.addProperty("QuestionId", this.getQuestionid());
		obj.addProperty("Text", this.getText());
		// Same rule as toJSON: only exactly 1 becomes true.
		obj.addProperty("IsChoiceMandatory", this.getIschoicemandatory() == 1 ? true : false);
		obj.addProperty("ResponseOrder", this.getResponseOrder());
		return obj;
	}

	
	

}
