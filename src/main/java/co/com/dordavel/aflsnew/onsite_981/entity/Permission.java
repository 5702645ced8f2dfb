/*
 * Maps a permission to and from server JSON using three keys, Name, fielId and StatusId, in both
 * org.json and Gson form. None of these conversions reads or writes the id, so it changes only
 * through the constructors or setId.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Permission implements IJSONSerializer, IJSONDeserializer {

	private long id;
	private String name;
	private long fielId;	
	private long statusId;
	
	public Permission() {
	}
	
	public Permission(long id, String name, long fielId, long statusId) {
		this.id = id;
		this.name = name;
		this.fielId = fielId;
		this.statusId = statusId;
	}
	
	/**
	 * Leaves id at 0.
	 */
	public Permission(String name, long fielId, long statusId) {

		this.name = name;
		this.fielId = fielId;
		this.statusId = statusId;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getFielId() {
		return fielId;
	}
	public void setFielId(long fielId) {
		this.fielId = fielId;
	}
	public long getStatusId() {
		return statusId;
	}
	public void setStatusId(long estatusId) {
		this.statusId = estatusId;
	}

	@Override
	public void convertFrom(JSONObject object) throws ServerException,
			JSONException {
		setName(object.getString("Name"));
		setFielId(object.getLong("fielId"));
		setStatusId(object.getLong("StatusId"));
	}
	
	@Override
	public JSONObject toJSON() throws JSONException {
		// Key spellings must match what convertFrom reads, or a round trip loses values.
		JSONObject jobject = new JSONObject();
		jobject.put("Name", getName());
		jobject.put("fielId", getFielId());
		jobject.put("StatusId", getStatusId());
		return jobject;
	}
	
	@Override
	public JsonObject toGSON() {
        JsonObject jobject = new JsonObject();
        jobject.addProperty("Name", getName());
        jobject.addProperty("fielId", getFielId());
        jobject.addProperty("StatusId", getStatusId());
		return jobject;
	}
}
