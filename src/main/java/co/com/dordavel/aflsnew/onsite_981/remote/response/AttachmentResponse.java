package co.com.dordavel.aflsnew.onsite_981.remote.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One element of the UploadFile reply: the server id given to the uploaded file.
 */
public class AttachmentResponse {

	@Expose
	@SerializedName("Id")
	private Long id;

	public Long getId() {
		return id;
	}
}
