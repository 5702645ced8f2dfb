package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries edit, required and view flags for one rol and statusId. Only the three flags leave the
 * object through toJSON and toGSON.
 */
public class Action implements IJSONSerializer, IJSONDeserializer {

	private boolean edit;
	private boolean required;
	private boolean view;
	private long rol;
	private long statusId;
	private long fielId;
	private long modelId;

	public Action() {
		super();
	}

	/**
	 * constructor
	 * @param edit
	 * @param required
	 * @param view
	 * @param rol
	 * @param statusId
	 */
	public Action(boolean edit, boolean required, boolean view, long rol,
			long statusId) {
		// fielId and modelId are not set here and stay at 0.
		super();
		this.edit = edit;
		this.required = required;
		this.view = view;
		this.rol = rol;
		this.statusId = statusId;
	}
	
	/**
	 * constructor
	 * @param edit
	 * @param required
	 * @param view
	 * @param rol
	 * @param statusId
	 * @param fielId
	 * @param modelId
	 */
	public Action(boolean edit, boolean required, boolean view, long rol, long statusId, long fielId, long modelId) {
		super();
		this.edit = edit;
		this.required = required;
		this.view = view;
		this.rol = rol;
		this.statusId = statusId;
		this.fielId = fielId;
		this.modelId = modelId;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isView() {
		return view;
	}

	public void setView(boolean view) {
		this.view = view;
	}

	public long getRol() {
		return rol;
	}

	public void setRol(long rol) {
		this.rol = rol;
	}

	public long getStatusId() {
		return statusId;
	}

	public void setStatusId(long statusId) {
		this.statusId = statusId;
	}

	public long getFielId() {
		return fielId;
	}

	public void setFielId(long fielId) {
		this.fielId = fielId;
	}

	public long getModelId() {
		return modelId;
	}

	public void setModelId(long modelId) {
		this.modelId = modelId;
	}

	@Override
	public void convertFrom(JSONObject json) throws ServerException,
	JSONException {
		// getBoolean and getLong throw JSONException when a key is absent, so edit, required,
		// view, rolId and statusId must all be present. fielId and modelId are never read and keep their
		// previous values.
		this.setEdit(json.getBoolean("edit"));
		this.setRequired(json.getBoolean("required"));
		this.setView(json.getBoolean("view"));
		this.setRol(json.getLong("rolId"));
		this.setStatusId(json.getLong("statusId"));
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// rol, statusId, fielId and modelId are not written, so this output cannot be passed back
		// to convertFrom, which requires rolId and statusId.
		final JSONObject json = new JSONObject();
		json.put("edit", this.isEdit());
		json.put("required", this.isRequired());
		json.put("view", this.isView());
		return json;
	}

	@Override
	public JsonObject toGSON() {
		// Uses the same keys as toJSON; keep the two in step.
		final JsonObject json = new JsonObject();
		json.addProperty("edit", this.isEdit());
		json.addProperty("required", this.isRequired());
		json.addProperty("view", this.isView());
		return json;
	}

}
