package co.com.dordavel.aflsnew.onsite_981.remote.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the Code, Entity and LastRequest keys. Code is a boxed Integer, so a missing key
 * leaves it null rather than zero.
 */
public class AuthenticationResponse {

	@Expose
	@SerializedName("Code")
	private Integer code;
	@Expose
	@SerializedName("Entity")
	private EntityAuthenticationResponse entity;
	
	/**
	 * This is kept as the raw string from the server, with no parsing here.
	 */
	@Expose
	@SerializedName("LastRequest")
	private String lastRequest;

	/**
	 * 
	 * @return The code
	 */
	public Integer getCode() {
		return code;
	}

	/**
	 * 
	 * @param code
	 *            The Code
	 */
	public void setCode(Integer code) {
		this.code = code;
	}

	/**
	 * 
	 * @return The entity
	 */
	public EntityAuthenticationResponse getEntity() {
		return entity;
	}

	/**
	 * 
	 * @param entity
	 *            The Entity
	 */
	public void setEntity(EntityAuthenticationResponse entity) {
		this.entity = entity;
	}

	/**
	 * @return the lastRequest
	 */
	public String getLastRequest() {
		return lastRequest;
	}

	/**
	 * @param lastRequest the lastRequest to set
	 */
	public void setLastRequest(String lastRequest) {
		this.lastRequest = lastRequest;
	}

}
