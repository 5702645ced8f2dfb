/*
 * Holds a quick-answer record and moves it between two JSON forms: convertFrom and setProperty
 * fill it from org.json and Gson objects, while toJSON and toGSON write the same seven keys back.
 * The boolean Enable key is kept as an int, 1 for true and 0 otherwise, and written out as the
 * string "true" or "false" rather than a JSON boolean.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickAnswer implements IJSONDeserializer, IJSONSerializer{
	
	private static final String LOG_TAG = "QuickAnswer";
	private int idQuickAnswer;
	private String nameQuickAnswer;
	private int service;
	private int answerType;
	private String description;
	private int count;
	private int enable;
	@Override
	public void convertFrom(JSONObject json) {
		// A null argument leaves every field as it was.
		if(json!=null){
			// Setters run in order, so if a key is missing or mistyped, fields set before it keep
			// their new values, later ones keep their old values, and the failure is only logged.
			try{
				setIdQuickAnswer(json.getInt("Id"));
				setNameQuickAnswer(json.getString("Name"));
				// isNull is also true for a missing key, so an absent or null ServiceId both
				// become 0.
				setService((!json.isNull("ServiceId"))?json.getInt("ServiceId"):0);
				setAnswerType(json.getInt("AnswerTypeId"));
				setDescription(json.getString("Description"));
				setCount(json.getInt("Count"));
				// A null, missing or false Enable stores 0, and only true stores 1.
				setEnable((!json.isNull("Enable") && json.getBoolean("Enable"))?1:0);
			}catch(Exception e){
				Log.d(LOG_TAG, "Error al obtener un QuickAnswer.");
			}
		}
		
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// The catch means a failed put returns a partly filled object instead of throwing.
		try {
			json.put("Id", this.getIdQuickAnswer());
			json.put("Name", this.getNameQuickAnswer());
			json.put("ServiceId", this.getService());
			json.put("AnswerTypeId", this.getAnswerType());
			json.put("Description", this.getDescription());
			json.put("Count", this.getCount());
			// Written as text; org.json getBoolean and Gson getAsBoolean both accept
			// "true"/"false" strings, so convertFrom and setProperty read it back.
			json.put("Enable", (this.getEnable()==1)?"true":"false");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JsonObject toGSON() {
		JsonObject json = new JsonObject();
		json.addProperty("Id", getIdQuickAnswer());
		json.addProperty("Name", getNameQuickAnswer());
		json.addProperty("ServiceId", getService());
		json.addProperty("AnswerTypeId", getAnswerType());
		json.addProperty("Description", getDescription());
		json.addProperty("Count", getCount());
		json.addProperty("Enable", (getEnable()==1)?"true":"false");
		
		return json;
	}
	
	public int getIdQuickAnswer() {
		return idQuickAnswer;
	}
	public void setIdQuickAnswer(int idQuickAnswer) {
		this.idQuickAnswer = idQuickAnswer;
	}
	public String getNameQuickAnswer() {
		return nameQuickAnswer;
	}
	public void setNameQuickAnswer(String nameQuickAnswer) {
		this.nameQuickAnswer = nameQuickAnswer;
	}
	public int getService() {
		return service;
	}
	public void setService(int service) {
		this.service = service;
	}
	public int getAnswerType() {
		return answerType;
	}
	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getCount(){
		return count;
	}
	public void setCount(int count){
		this.count = count;
	}
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	
	/**
	 * Unlike convertFrom, exceptions escape: a missing key makes get return null and the next call
	 * throws NullPointerException. A null ServiceId or Enable keeps the current field value
	 * instead of resetting it to 0, so a reused instance keeps its old values.
	 */
	public void setProperty(JsonObject jsonIn)
	{
		this.setIdQuickAnswer(jsonIn.get("Id").getAsInt());
		this.setNameQuickAnswer(jsonIn.get("Name").getAsString());
		if(!jsonIn.get("ServiceId").isJsonNull())
			this.setService(jsonIn.get("ServiceId").getAsInt());
		this.setAnswerType(jsonIn.get("AnswerTypeId").getAsInt());
		this.setDescription(jsonIn.get("Description").getAsString());
		this.setCount(jsonIn.get("Count").getAsInt());
		if(!jsonIn.get("Enable").isJsonNull())
			this.setEnable((jsonIn.get("Enable").getAsBoolean())?1:0);
	}


}
