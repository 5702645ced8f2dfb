package co.com.dordavel.aflsnew.onsite_981.remote.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * User entity returned by Authenticate ("Entity"), byusername ("ByUserNameResult") and the
 * profile update ("UpdateResult.Entity"). Id is the specialist id; missing keys leave 0 or null.
 */
public class EntityAuthenticationResponse {

	@Expose
	@SerializedName("Id")
	private long id;
	@Expose
	@SerializedName("UserName")
	private String userName;
	@Expose
	@SerializedName("Name")
	private String name;
	@Expose
	@SerializedName("FullName")
	private String fullName;
	@Expose
	@SerializedName("Email")
	private String email;
	@Expose
	@SerializedName("Phone")
	private String phone;

	public long getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}
}
