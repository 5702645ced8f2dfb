/*
 * Gson maps the JSON member "UpdateResult" onto an AuthenticationResponse, which is read-only here
 * through its single getter.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountResponse {

	@Expose
	@SerializedName("UpdateResult")
	private AuthenticationResponse updateResult;

	public AuthenticationResponse getUpdateResult() {
		return updateResult;
	}

}
