/*
 * Holds one answer to a survey question, tied to its question and chosen response. It converts to
 * and from a flat JSON object in org.json and Gson form with the same keys. Serializing turns a
 * zero choice id into -1; reading takes every value as given.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Surveyanswer implements IJSONSerializer, IJSONDeserializer {
	private int id, questionid, responsechoiceid;
	private String responsevalue, token;

	public Surveyanswer() {
		super();
	}

	public Surveyanswer(int id, String token, int questionid,
			int responsechoiceid, String responsevalue) {
		super();
		this.id = id;
		this.token = token;
		this.questionid = questionid;
		this.responsechoiceid = responsechoiceid;
		this.responsevalue = responsevalue;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getResponsechoiceid() {
		return responsechoiceid;
	}

	public void setResponsechoiceid(int responsechoiceid) {
		this.responsechoiceid = responsechoiceid;
	}

	public int getQuestionid() {
		return questionid;
	}

	public void setQuestionid(int questionid) {
		this.questionid = questionid;
	}

	public String getResponsevalue() {
		return responsevalue;
	}

	public void setResponsevalue(String responsevalue) {
		this.responsevalue = responsevalue;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("Id", this.getId());
		obj.put("QuestionId", this.getQuestionid());
		// A 0 choice id is sent as -1, e.g. 0 becomes -1 and 7 stays 7. convertFrom does not undo
		// this, so 0 round-trips to -1.
		int respChoice = this.getResponsechoiceid() == 0 ? -1
				: this.getResponsechoiceid();
		obj.put("ResponseChoiceId", respChoice);
		// This key alone is lowercase, and convertFrom reads it under the same spelling.
		obj.put("token", this.getToken());
		obj.put("ResponseValue", this.getResponsevalue());
		return obj;
	}

	@Override
	public void convertFrom(JSONObject json) {
		// Every key is required. The first missing or unreadable one throws, the trace is printed,
		// and the fields after it keep their previous values. For example, without ResponseValue,
		// id, questionid and responsechoiceid update but responsevalue and token do not.
		try {
			this.setId(json.getInt("Id"));
			this.setQuestionid(json.getInt("QuestionId"));
			this.setResponsechoiceid(json.getInt("ResponseChoiceId"));
			this.setResponsevalue(json.getString("ResponseValue"));
			this.setToken(json.getString("token"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String toString() {
		return "{ " + "id=" + id + ", token=" + token + ", questionid="
				+ questionid + ", responsechoiceid=" + responsechoiceid
				+ ", responsevalue=" + responsevalue + "}";
	}

	@Override
	public JsonObject toGSON() {
		JsonObject obj = new JsonObject();
		obj.addProperty("Id", this.getId());
		obj.addProperty("QuestionId", this.getQuestionid());
		// Same -1 mapping as toJSON; keep the two in step.
		int respChoice = this.getResponsechoiceid() == 0 ? -1
				: this.getResponsechoiceid();
		obj.addProperty("ResponseChoiceId", respChoice);
		obj.addProperty("token", this.getToken());
		obj.addProperty("ResponseValue", this.getResponsevalue());
		return obj;
	}

}
