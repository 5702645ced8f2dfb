/*
 * Holds a reason linked to a state-machine transition, read from an org.json object by convertFrom
 * using the keys Id, Description and Id_tran. The descriptions field is filled from the singular
 * Description key.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Reason implements IJSONSerializer, IJSONDeserializer {

	private long reasonId;
	private String descriptions;
	private long stateMachineTransitionId;

	public long getReasonId() {
		return reasonId;
	}

	public void setReasonId(long reasonId) {
		this.reasonId = reasonId;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	public long getStateMachineTransitionId() {
		return stateMachineTransitionId;
	}

	public void setStateMachineTransitionId(long stateMachineTransitionId) {
		this.stateMachineTransitionId = stateMachineTransitionId;
	}

	@Override
	public void convertFrom(JSONObject json) throws ServerException,
			JSONException {

		// getLong and getString throw JSONException when a key is missing or of the wrong type,
		// and fields set before the failure stay changed. A null argument throws
		// NullPointerException.
		this.setReasonId(json.getLong("Id"));
		this.setDescriptions(json.getString("Description"));
		this.setStateMachineTransitionId(json.getLong("Id_tran"));

	}

	@Override
	public JsonObject toGSON() {
		return null;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return null;
	}

}
