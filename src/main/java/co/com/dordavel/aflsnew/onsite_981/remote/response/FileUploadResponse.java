package co.com.dordavel.aflsnew.onsite_981.remote.response;

/**
 * One element of the UploadSignature reply; same shape as the UploadFile reply.
 */
public class FileUploadResponse extends AttachmentResponse {
}
