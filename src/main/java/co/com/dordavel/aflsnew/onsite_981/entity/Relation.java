/*
 * Holds one relation entry with its list of Change items and converts it between org.json and Gson
 * forms. convertFrom reads only the five scalar keys and never touches changes, while toJSON and
 * toGSON write those keys plus a Changes array built from each Change's own serializer. So changes
 * must be set through setChanges before either serializer runs.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Relation implements IJSONDeserializer, IJSONSerializer{

	private String attribute;
	private long id;
	private String objectType;
	private String operation;
	private long reviID;
	/**
	 * Stays null until setChanges is called; both serializers iterate over it.
	 */
	private List<Change> changes;

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public long getReviID() {
		return reviID;
	}

	public void setReviID(long reviID) {
		this.reviID = reviID;
	}

	public List<Change> getChanges() {
		return changes;
	}

	public void setChanges(List<Change> changes) {
		this.changes = changes;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject  object = new JSONObject();
		JSONArray array = new JSONArray();
		object.put("Id", getId());
		object.put("ReviewId", getReviID());
		// org.json put with a null value drops the key, so a null ObjectType, Attribute or
		// Operation is absent here, whereas toGSON writes it as JSON null.
		object.put("ObjectType",getObjectType());
		object.put("Attribute", getAttribute());
		object.put("Operation", getOperation());
		// A null list throws NullPointerException; an empty list writes "Changes": [].
		for(Change ch : getChanges()){
			array.put(ch.toJSON());
		}
		
		object.put("Changes", array);
		return object;
	}

	@Override
	public void convertFrom(JSONObject json)  {
		// A missing or mistyped key is logged and swallowed, so fields read before it keep their
		// new values and later ones their old values; the order Id, Attribute, ObjectType,
		// Operation, ReviewId decides which.
		try {
			this.setId(json.getLong("Id"));
			this.setAttribute(json.getString("Attribute"));
			this.setObjectType(json.getString("ObjectType"));
			this.setOperation(json.getString("Operation"));
			this.setReviID(json.getLong("ReviewId"));

		} catch (JSONException e) {
			Log.d("RELATION","Error al convertir un objeto JSON en Relation");
			e.printStackTrace();
		}

	}

	@Override
	public JsonObject toGSON() {
		JsonObject object = new JsonObject();
		JsonArray array = new JsonArray();
		object.addProperty("Id", getId());
		object.addProperty("ReviewId", getReviID());
		object.addProperty("ObjectType",getObjectType());
		object.addProperty("Attribute", getAttribute());
		object.addProperty("Operation", getOperation());
		// Array elements keep the list's order, one Gson object per Change.
		for(Change ch : getChanges()){
			array.add(ch.toGSON());
		}
		object.add("Changes", array);
		return object;
	}



}
