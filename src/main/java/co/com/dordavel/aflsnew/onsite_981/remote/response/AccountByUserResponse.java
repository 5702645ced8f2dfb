/*
 * Gson maps the JSON member "ByUserNameResult" onto an EntityAuthenticationResponse, which callers
 * read or replace through the getter and setter.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountByUserResponse {

	@Expose
	@SerializedName("ByUserNameResult")
	private EntityAuthenticationResponse entity;

	public EntityAuthenticationResponse getEntity() {
		return entity;
	}

	public void setEntity(EntityAuthenticationResponse entity) {
		this.entity = entity;
	}
}
