/*
 * Mirrors the additional-fields sync payload into local storage. For each model entry, each field
 * is upserted, then its options, then its permissions with their roles and actions. The received
 * field ids are collected and handed to removeAdditionalField for that model, and a model whose
 * Fields array is empty has all its fields removed. processAdditionalFieldForOrders separately
 * replaces stored field values order by order.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.response;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.businessrule.ActionFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.AdditionalFieldValueFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.AdditionalFields;
import co.com.dordavel.aflsnew.onsite_981.businessrule.AdditionalRolFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Options;
import co.com.dordavel.aflsnew.onsite_981.businessrule.PermissionFacade;
import co.com.dordavel.aflsnew.onsite_981.entity.Action;
import co.com.dordavel.aflsnew.onsite_981.entity.AdditionalField;
import co.com.dordavel.aflsnew.onsite_981.entity.AdditionalFieldValue;
import co.com.dordavel.aflsnew.onsite_981.entity.Option;
import co.com.dordavel.aflsnew.onsite_981.entity.Permission;
import co.com.dordavel.aflsnew.onsite_981.entity.Rol;
import co.com.dordavel.aflsnew.onsite_981.entity.sync.ReviewsSender;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Esta clase procesa el resultado del servicio que obtiene los campos
 * adicionales sugeridos con el parametro Ultimo proceso
 *
 */

public class AdditionalFieldsResponse {

	private static final String LOG_TAG = "Additi-FieldsResponse";

	/**
	 * A null params does nothing. The Gson object is turned to text and re-parsed so the org.json
	 * API can walk it.
	 */
	public void processAdditionalFields(JsonObject params) {

		if (params != null) {

			try {

				JsonParser parser = new JsonParser();
				JsonObject objectAdFi = parser.parse(params.toString()).getAsJsonObject();

				JSONObject jsonObject = new JSONObject(objectAdFi.toString());
				// If this key is missing, getJSONArray throws and the catch below ends processing
				// before anything is stored.
				JSONArray jsonArray = jsonObject.getJSONArray("GetAdditionalFieldsByLastRequestDateResult");

				if (jsonArray != null && jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObjectAdFie = jsonArray.getJSONObject(i);
						if (jsonObjectAdFie != null) {
							JSONArray jsonArrayFields = jsonObjectAdFie.getJSONArray("Fields");
							// getInt throws when ModelId is missing, which aborts this entry and
							// all entries after it.
							int modelId = jsonObjectAdFie.getInt("ModelId");
							if (jsonArrayFields != null && jsonArrayFields.length() > 0) {

								StringBuilder stringBuilder = new StringBuilder();
								for (int j = 0; j < jsonArrayFields.length(); j++) {

									JSONObject jsonObjectFields = jsonArrayFields.getJSONObject(j);
									if (jsonObjectFields != null) {

										// The entry's ModelId is copied into each field object
										// before saveField converts it, because the field JSON is
										// passed on alone.
										jsonObjectFields.put("ModelId", modelId);
										// saveField logs its own failures, so options and
										// permissions below are still processed even when the
										// field was not saved.
										this.saveField((jsonObjectFields));

										// A field without an "options" array throws here and stops
										// the whole run, leaving earlier entries already stored.
										JSONArray jsonArrayOptions = jsonObjectFields.getJSONArray("options");
										if (jsonArrayOptions != null && jsonArrayOptions.length() > 0) {

											for (int k = 0; k < jsonArrayOptions.length(); k++) {

												JSONObject jsonObjectOptions = jsonArrayOptions.getJSONObject(k);
												if (jsonObjectOptions != null) {
													// ItemId carries the parent field id into the
													// option; saveOption then matches existing rows by
													// option id and that field id.
													jsonObjectOptions.put("ItemId", jsonObjectFields.getLong("id"));
													this.saveOption(jsonObjectOptions);
												}
											}
										}

										long idField = jsonObjectFields.getLong("id");
										JSONArray jsonPermissionsArray = jsonObjectFields.getJSONArray("permissions");

										if (jsonPermissionsArray != null) {
											this.savePermission(jsonPermissionsArray, idField, modelId);
										}

										// Builds a comma list with no trailing comma; for ids 5, 7
										// and 9 the result is "5,7,9".
										if (j + 1 == jsonArrayFields.length()) {
											stringBuilder.append(jsonObjectFields.getLong("id"));
										} else {
											stringBuilder.append(jsonObjectFields.getLong("id"));
											stringBuilder.append(",");
										}
									}
								}
								// Runs only after every field of this model has been saved, using
								// the complete id list.
								this.removeAdditionalField(stringBuilder, modelId);
							} else {
								// An empty Fields array means the model keeps no fields, so every
								// stored field of that model is removed.
								AdditionalFields.getInstance().removeAllField(modelId);
							}
						}
					}
				}
				Log.d("CAMPOS_ADICIONALES", " Campos Termina proceso");
			} catch (JSONException e) {
				// Rows written before the failure stay in storage; there is no rollback.
				Log.d(LOG_TAG + " Exception ", String.valueOf(e));
			}

		}
	}

	/**
	 * Upserts one field keyed by id and model id. Conversion or server errors are logged and the
	 * field is skipped without stopping the caller.
	 */
	private void saveField(JSONObject jsonObject) {

		AdditionalField additionalField = new AdditionalField();

		try {
			additionalField.convertFrom(jsonObject);
			if (AdditionalFields.getInstance().existFieldBYIdAndModelId(additionalField.getId(),
					additionalField.getModelId())) {
				AdditionalFields.getInstance().update(additionalField);
			} else {
				AdditionalFields.getInstance().add(additionalField);
			}

		} catch (ServerException e) {
			Log.d(LOG_TAG, String.valueOf(e));
			e.printStackTrace();
		} catch (JSONException e) {
			Log.d(LOG_TAG, String.valueOf(e));
			e.printStackTrace();
		}

	}

	/**
	 * Upserts one option keyed by its id and its field id; errors are logged and only this option
	 * is skipped.
	 */
	private void saveOption(JSONObject optionJson) {
		Option option = new Option();
		try {
			option.convertFrom(optionJson);

			if (Options.getInstance().existFieldBYIdAndModelId(option.getId(), option.getFieldId())) {
				Options.getInstance().update(option);
			} else {
				Options.getInstance().add(option);
			}

		} catch (ServerException e) {
			Log.d(LOG_TAG, String.valueOf(e));
			e.printStackTrace();
		} catch (JSONException e) {
			Log.d(LOG_TAG, String.valueOf(e));
			e.printStackTrace();
		}
	}

	/**
	 * For each field the facade returns for these ids and this model, dependent rows (values,
	 * options, roles, permissions) are deleted before the field itself.
	 */
	private void removeAdditionalField(StringBuilder stringBuilder, int modelId) {
		List<AdditionalField> additionalFields = AdditionalFields.getInstance()
				.getAllFieldByIdsAndModelId(stringBuilder.toString(), modelId);
		for (AdditionalField additionalField : additionalFields) {
			AdditionalFieldValueFacade.getInstance().deleteAdditionalValueByField(additionalField.getId());
			Options.getInstance().removeOptionByFieldId(additionalField.getId());
			AdditionalRolFacade.getInstance().removeRolesByFieldId(additionalField.getId());
			PermissionFacade.getInstance().removePermissionByFieldId(additionalField.getId());
			AdditionalFields.getInstance().removeFieldById(additionalField.getId());
		}
	}

	/**
	 * Permissions are upserted by field and statusId, roles by role id, statusId and field, and
	 * actions by role, statusId, field and model.
	 */
	private void savePermission(JSONArray jsonArrayPermissions, long fieldId, long modelId) {

		int sizeJsonArrayPermissions = jsonArrayPermissions.length();

		for (int k = 0; k < sizeJsonArrayPermissions; k++) {
			// The try is per permission, so a JSONException skips the rest of this permission,
			// including roles not yet reached, while later permissions still run.
			try {

				Permission permission = new Permission();

				JSONObject jsonObjectArrayPermissions = jsonArrayPermissions.getJSONObject(k);

				permission.setName(jsonObjectArrayPermissions.getString("name"));
				permission.setStatusId(jsonObjectArrayPermissions.getLong("statusId"));
				permission.setFielId(fieldId);

				if (PermissionFacade.getInstance().findPermissionByFieldIdAndStatusId(fieldId,
						jsonObjectArrayPermissions.getLong("statusId"))) {

					PermissionFacade.getInstance().update(permission);

				} else {
					PermissionFacade.getInstance().add(permission);
				}

				JSONArray jsonRolArray = jsonObjectArrayPermissions.getJSONArray("roles");

				for (int h = 0; h < jsonRolArray.length(); h++) {

					Rol rol = new Rol();

					JSONObject jsonObjectRoles = jsonRolArray.getJSONObject(h);

					rol.setFieldId(fieldId);

					// Roles and actions take the statusId of their parent permission, not a value
					// of their own.
					rol.setStatusId(jsonObjectArrayPermissions.getLong("statusId"));

					rol.setName(jsonObjectRoles.getString("name"));
					rol.setId(jsonObjectRoles.getLong("id"));

					if (AdditionalRolFacade.getInstance().findRolByRolIdAndStatusIdAndFieldId(rol.getId(),
							rol.getStatusId(), fieldId)) {

						AdditionalRolFacade.getInstance().update(rol);

					} else {
						AdditionalRolFacade.getInstance().add(rol);
					}

					Action action = new Action();

					// A role without an "actions" object throws, leaving this role saved but its
					// action and the remaining roles of the permission unsaved.
					JSONObject jObjectActions = jsonObjectRoles.getJSONObject("actions");

					action.setStatusId(jsonObjectArrayPermissions.getLong("statusId"));
					action.setView(jObjectActions.getBoolean("view"));
					action.setRequired(jObjectActions.getBoolean("required"));
					action.setEdit(jObjectActions.getBoolean("edit"));
					action.setRol(jsonObjectRoles.getLong("id"));
					action.setFielId(fieldId);
					action.setModelId(modelId);

					if (ActionFacade.getInstance().findByRolIdAndStatusId(action.getRol(), action.getStatusId(),
							action.getFielId(), action.getModelId())) {

						ActionFacade.getInstance().uptade(action);
					} else {
						ActionFacade.getInstance().add(action);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Each value is deleted by order id and field id and then added again, so a received value
	 * replaces any stored one for that pair.
	 */
	public void processAdditionalFieldForOrders(ReviewsSender reviewsSender) {
		for (AdditionalFieldValue additionalFieldValue : reviewsSender.getAdditionalFieldsValues()) {
			AdditionalFieldValueFacade.getInstance().deleteField(additionalFieldValue.getOrderId(),
					additionalFieldValue.getFieldId());
			AdditionalFieldValueFacade.getInstance().add(additionalFieldValue);
		}

	}
}
