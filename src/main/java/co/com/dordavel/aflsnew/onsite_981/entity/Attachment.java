/*
 * Models a file attached to a work order, tracked by both a local id and a server id. Data moves
 * three ways. toJSON and toGSON send the server id, order, name, extension, size, creation date,
 * description and location. convertFrom reads a server record, derives a media-type string from
 * the extension and marks the attachment synchronized. The Parcel constructor and writeToParcel
 * carry every field except the File object between Android components. setPath keeps file in step
 * with path, but the Parcel constructor assigns path directly, so file is null after unparceling.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.constant.AttachmentStateEnum;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to model the field service {@link Attachment} to the attachments in
 * order works
 */
public class Attachment implements IJSONSerializer, IJSONDeserializer,
		Parcelable {

	/** Representa el Identificador unico del {@link Attachment} en la BD local */
	private long id;

	/** Representa el Identificador unico del {@link Attachment} en el servidor */
	private long idServer;

	/** Representa el MimeType del {@link Attachment} */
	private String mimeType;

	/** Representa el extension del {@link Attachment} */
	private String extension;

	/** Representa el descripcion del {@link Attachment} */
	private String description;

	/** Representa el path del {@link Attachment} */
	private String path;

	/** Representa el filename del {@link Attachment} */
	private String fileName;

	/** Representa el fileSize del {@link Attachment} */
	private long fileSize;

	/** Representa el recurso File del {@link Attachment} */
	private File file;

	/** Representa la fecha de creacion del {@link Attachment} */
	private Date creationDate;

	/** Representa la orden de trabajo a la que pertenece el {@link Attachment} */
	private long woId;

	/** Representa le coordenada latitude del {@link Attachment} */
	private double latitude;

	/** Representa le coordenada longitude del {@link Attachment} */
	private double longitude;

	/** Representa la direccion del {@link Attachment} */
	private String address;

	/**
	 * Representa el estado se sincronizacion del {@link Attachment}. 1.
	 * Sincronizado
	 * */
	private int synchronize;

	private static final String LOG_TAG = "Attachment Entity";

	/**
	 * Default constructor
	 */
	public Attachment() {
		super();
	}

	/**
	 * Constructor
	 */
	public Attachment(String mimeType, String description, String path,
			String fileName, long fileSize, long woId, Date creationDate,
			double latitude, double longitude, String address, int synchronize) {
		super();
		this.mimeType = mimeType;
		this.description = description;
		this.path = path;
		this.fileName = fileName;
		this.woId = woId;
		this.fileSize = fileSize;
		this.creationDate = creationDate;
		// Extension starts as an empty string, so getFileNameWithExtention yields "photo." until
		// setExtension is called. id, idServer and file keep their defaults.
		this.extension = "";
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.synchronize = synchronize;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public File getFile() {
		return this.file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileNameWithExtention() {
		// A dot is always inserted: "photo" with "jpg" gives "photo.jpg", while a null extension
		// gives "photo.null".
		return this.fileName + "." + extension;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdServer() {
		return idServer;
	}

	public void setIdServer(long idServer) {
		this.idServer = idServer;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		// Only a non-empty path replaces file. A null or empty path leaves the previous File
		// object in place, so path and file can then disagree.
		if (null != path && !path.isEmpty()) {
			try {
				this.file = new File(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public long getWoId() {
		return woId;
	}

	public void setWoId(long woId) {
		this.woId = woId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getSynchronize() {
		return synchronize;
	}

	public void setSynchronize(int synchronize) {
		this.synchronize = synchronize;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Attachment [id=" + id + ", idServer=" + idServer
				+ ", mimeType=" + mimeType + ", extension=" + extension
				+ ", description=" + description + ", path=" + path
				+ ", fileName=" + fileName + ", fileSize=" + fileSize
				+ ", file=" + file + ", creationDate=" + creationDate
				+ ", woId=" + woId + ", synchronize=" + synchronize + "]";
	}

	@Override
	public JSONObject toJSON() {
		final JSONObject jsonObject = new JSONObject();
		try {

			// Keys for the location fields are lowercase, unlike the others. On Android, put with
			// a null string removes the key, and put with a NaN double throws JSONException. Such
			// a NaN latitude or longitude is what convertFrom stores when those keys are missing;
			// the exception is rethrown as a RuntimeException.
			jsonObject.put("Id", this.getIdServer());
			jsonObject.put("WorkOrderId", this.getWoId());
			jsonObject.put("RealFileName", this.getFileName());
			jsonObject.put("FileExtension", this.getExtension());
			jsonObject.put("FileSize", this.getFileSize());
			jsonObject.put("CreateDate",
					JSONUtils.getJsonFromDate(this.getCreationDate()));
			jsonObject.put("Description", this.getDescription());
			jsonObject.put ("latitude", this.getLatitude());
			jsonObject.put ( "longitude", this.getLongitude());
			jsonObject.put ("address", this.getAddress());
			return jsonObject;
		} catch (JSONException e) {
			Log.e(LOG_TAG,"Error desconocido en la creación del representación JSON de Account",e);
			e.printStackTrace();
			throw new RuntimeException("Error desconocido en la creación del representación JSON de Account",e);
		}
	}

	@Override
	public void convertFrom(JSONObject json) {
		// The guard throws only when all four keys are missing. If any one of them is present,
		// reading continues, and a later getLong or getString throws JSONException for each absent
		// key.
		if (!json.has("FileName") && !json.has("FileSize")
				&& !json.has("FileExtension")
				&& !json.has("Id")) {
			throw new RuntimeException(
					"El JSON no trae la informaci\u00f3n necesaria de la cuenta");
			}
		try {
			this.setIdServer(json.getLong("Id"));
			this.setWoId(json.getLong("WorkOrderId"));
			this.setFileName(json.getString("RealFileName"));
			// FileSize is read as a string and parsed, so both "2048" and 2048 give 2048.
			// Non-numeric text throws NumberFormatException, which the JSONException handler below
			// does not catch.
			this.setFileSize(Long.parseLong(json.getString("FileSize")));
			this.setDescription(json.isNull("Description") ? ""
					: json.getString("Description"));
			// isNull is true both for an explicit null and for a missing key, so either case sets
			// the creation date to the current time.
			this.setCreationDate(json.isNull("CreateDate") ? new Date()
					: JSONUtils.getDateFromJson(json.get("CreateDate").toString()));
			this.setExtension(json.getString("FileExtension"));
			// optDouble returns NaN and optString returns "" when the key is absent, so these
			// three keys are optional.
			this.setLatitude(json.optDouble("latitude"));
			this.setLongitude(json.optDouble("longitude"));
			this.setAddress(json.optString("address"));
			this.setSynchronize(AttachmentStateEnum.Synchronized);
			String extension = json.getString("FileExtension");
			// The extension is compared case-insensitively. For example, "JPG" maps to the image
			// type, "avi" to video, "wav" to audio, and anything else, such as "pdf", to the
			// document type. The type strings are resource strings read through the application
			// context.
			if (extension.equalsIgnoreCase("jpg")
					|| extension
							.equalsIgnoreCase("jpeg")
					|| extension
							.equalsIgnoreCase("png")) {
				this.setMimeType(FieldServiceApplication.getAppContext()
						.getString(R.string.image_type));
			} else if (extension
					.equalsIgnoreCase("mp4")
					|| extension
							.equalsIgnoreCase("3gp")
					|| extension
							.equalsIgnoreCase("mpg")
					|| extension
							.equalsIgnoreCase("mpeg")
					|| extension
							.equalsIgnoreCase("mpe")
					|| extension
							.equalsIgnoreCase("avi")) {
				this.setMimeType(FieldServiceApplication.getAppContext()
						.getString(R.string.video_type));
			} else if (extension
					.equalsIgnoreCase("mp3")
					|| extension
							.equalsIgnoreCase("wav")
					|| extension
							.equalsIgnoreCase("acc")) {
				this.setMimeType(FieldServiceApplication.getAppContext()
						.getString(R.string.audio_type));
			} else {
				this.setMimeType(FieldServiceApplication.getAppContext()
						.getString(R.string.document_type));
			}

		} catch (JSONException e) {
			Log.e(LOG_TAG,"Error inesperado al tratar de leer datos desde JSON",e);
			e.printStackTrace();
			throw new RuntimeException("Error inesperado al tratar de leer datos desde JSON",e);
	}
	}

	/**
	 * Constructor to retrieve data from a parcel "to be sent"
	 * 
	 * @param in
	 *            {@link Parcel}
	 */
	protected Attachment(Parcel in) {
		// Reads must follow exactly the order used in writeToParcel. Adding or reordering a field
		// in one method without the other shifts every later value.
		id = in.readLong();
		idServer = in.readLong();
		mimeType = in.readString();
		extension = in.readString();
		description = in.readString();
		path = in.readString();
		fileName = in.readString();
		fileSize = in.readLong();
		long tempCreationDate = in.readLong();
		// -1 stands for a null date. A real date exactly one millisecond before the epoch would
		// also come back as null.
		creationDate = tempCreationDate != -1 ? new Date(tempCreationDate)
				: null;
		woId = in.readLong();
		latitude = in.readDouble();
		longitude = in.readDouble();
		address = in.readString();
		synchronize = in.readInt();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(idServer);
		dest.writeString(mimeType);
		dest.writeString(extension);
		dest.writeString(description);
		dest.writeString(path);
		dest.writeString(fileName);
		dest.writeLong(fileSize);
		dest.writeLong(creationDate != null ? creationDate.getTime() : -1);
		dest.writeLong(woId);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(address);
		dest.writeInt(synchronize);
	}

	/**
	 * Android uses this CREATOR to rebuild Attachment objects, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
		@Override
		public Attachment createFromParcel(Parcel in) {
			return new Attachment(in);
		}

		@Override
		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};

	/**
	 * @return {@link JsonObject}
	 */
	@Override
	public JsonObject toGSON() {
		final JsonObject jsonObject = new JsonObject();
		// Same keys as toJSON, but addProperty writes JSON null for null strings instead of
		// dropping the key.
		jsonObject.addProperty("Id", this.getIdServer());
		jsonObject.addProperty("WorkOrderId", this.getWoId());
		jsonObject.addProperty("RealFileName", this.getFileName());
		jsonObject.addProperty("FileExtension", this.getExtension());
		jsonObject.addProperty("FileSize", this.getFileSize());
		jsonObject.addProperty("CreateDate", JSONUtils.getJsonFromDate(this.getCreationDate()));
		jsonObject.addProperty("Description", this.getDescription());
		jsonObject.addProperty("latitude", this.getLatitude());
		jsonObject.addProperty("longitude", this.getLongitude());
		jsonObject.addProperty("address", this.getAddress());
		return jsonObject;
	}
}
