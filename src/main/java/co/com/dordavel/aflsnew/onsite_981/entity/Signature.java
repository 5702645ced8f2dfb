/*
 * Plain data holder for a work order's signature: the stored columns plus the file, user name and
 * object type used only when uploading.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import java.io.File;

/**
 * Signature image of a work order (AFLS_SIGNATURE). sync is 0 while pending upload and 1 once
 * uploaded. file, userName and objectType are not stored; they are the multipart parts of the
 * upload.
 */
public class Signature {

	/**
	 * Boxed Long, so it can be null, unlike the primitive idWorkOrder.
	 */
	private Long id;
	private long idWorkOrder;
	private String extension;
	private String path;
	private long fileSize;
	private String fileUploadName;
	private int sync;
	/**
	 * Holds only a File reference; nothing here reads or checks the file on disk.
	 */
	private File file;
	private String userName;
	private String objectType;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getIdWorkOrder() {
		return idWorkOrder;
	}

	public void setIdWorkOrder(long idWorkOrder) {
		this.idWorkOrder = idWorkOrder;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileUploadName() {
		return fileUploadName;
	}

	public void setFileUploadName(String fileUploadName) {
		this.fileUploadName = fileUploadName;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
}
