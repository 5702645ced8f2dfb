/*
 * Holds a provider record and converts it to and from Gson trees: toGSON writes seven fields under
 * capitalized keys, and deserialize, as a Gson JsonDeserializer, rebuilds an instance from those
 * same keys. The specialist count is not among the written keys, so a round trip through toGSON
 * and then deserialize replaces it with the deserializer's fixed local value. Implementing
 * Serializable lets instances go through Java object serialization.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class Provider implements IJSONSerializer,JsonDeserializer<Provider>,Serializable{
	
	private long id;
	private boolean assignType;
	private String description;
	private boolean isActive;
	private boolean isExternal;
	private String name;
	private int priority;
	private int specialistCount;
	
	/**
	 * Leaves every field at its Java default: id 0, flags false, strings null, counts 0.
	 */
	public Provider(){}
	
	public Provider(long id, boolean assignType, String description,
			boolean isActive, boolean isExternal, String name, int priority,
			int specialistCount) {
		super();
		this.id = id;
		this.assignType = assignType;
		this.description = description;
		this.isActive = isActive;
		this.isExternal = isExternal;
		this.name = name;
		this.priority = priority;
		this.specialistCount = specialistCount;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public boolean isAssignType() {
		return assignType;
	}
	public void setAssignType(boolean assignType) {
		this.assignType = assignType;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public boolean isExternal() {
		return isExternal;
	}
	public void setExternal(boolean isExternal) {
		this.isExternal = isExternal;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public int getSpecialistCount() {
		return specialistCount;
	}
	public void setSpecialistCount(int specialistCount) {
		this.specialistCount = specialistCount;
	}
	
	@Override
	public JsonObject toGSON() {
		// Keys match what deserialize reads, minus specialistCount. A null description or name is
		// added as JSON null by addProperty, and deserialize turns that back into an empty string.
		JsonObject json = new JsonObject();
		
		json.addProperty("AssignType", isAssignType());
		json.addProperty("Description", getDescription());
		json.addProperty("Id", getId());
		json.addProperty("IsActive", isActive());
		json.addProperty("IsExternal", isExternal());
		json.addProperty("Name", getName());
		json.addProperty("Priority", getPriority());
		return json;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return null;
	}

	@Override
	public Provider deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// A JSON null element yields a null Provider instead of an instance, so callers must check
		// the result.
		if(!json.isJsonNull()){
			// getAsJsonObject throws IllegalStateException when the element is an array or a
			// primitive.
			JsonObject j = json.getAsJsonObject();
			
			boolean assignmentType = false;
			String description = "";
			long id = 0;
			boolean isActive = false;
			// The specialist count is not read from the JSON
			boolean isExternal = true;
			String name = "";
			int priority = 0;
			// Passed unchanged to the constructor, since no key supplies it.
			int specialistCount = 19;
			
			// Every key but IsExternal must be present, because a missing one makes get return null and the
			// isJsonNull call then throws. An explicit JSON null keeps the default above, so a
			// record with a null Id comes back with id 0 and a null Name with "".
			if(!j.get("AssignType").isJsonNull())
				assignmentType = j.get("AssignType").getAsBoolean();
			if(!j.get("Description").isJsonNull())
				description = j.get("Description").getAsString();
			if(!j.get("Id").isJsonNull())
				id = j.get("Id").getAsLong();
			if(!j.get("IsActive").isJsonNull())
				isActive = j.get("IsActive").getAsBoolean();
			// IsExternal is the only optional key and the only flag defaulting to true:
			// {"IsExternal":false} gives false, while no key or a null value gives true.
			if(j.has("IsExternal") && !j.get("IsExternal").isJsonNull())
				isExternal = j.get("IsExternal").getAsBoolean();
			if(!j.get("Name").isJsonNull())
				name = j.get("Name").getAsString();
			if(!j.get("Priority").isJsonNull())
				priority = j.get("Priority").getAsInt();
			
			// Argument order follows the constructor, so assignmentType goes second, after id.
			return new Provider(id, assignmentType, description, isActive, isExternal, name, priority, specialistCount);
		}else{
			return null;
		}
	}

}
