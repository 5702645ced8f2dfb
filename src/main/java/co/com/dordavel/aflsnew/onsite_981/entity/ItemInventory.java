/*
 * Holds one inventory item and moves it two ways: Gson builds it through deserialize from server
 * JSON, and Android passes it between components as a Parcelable. deserialize reads each key with
 * a missing-or-null check and falls back to "" or 0. Some keys override others before the full
 * constructor is called: ProductName over Name, Serial over SerialNum, and AssignDate over
 * DateMovement. The Parcel constructor and writeToParcel must keep the same field order and types,
 * because parceling is purely positional.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class ItemInventory implements Parcelable, JsonDeserializer<ItemInventory> {

	private long id;
	private String description;
	private String locationPath;
	private String measure;
	private String name;
	private String serialNum;
	private String sku;
	private int stock;
	/**
	 * Holds a display string already formatted by DateUtils.dateForOrderList, not a Date.
	 */
	private String dateInventory;
	private long clientId;
	private long productId;

	public ItemInventory() {
		super();
	}

	public ItemInventory(long id, String description, String locationPath, String measure, String name, String serialNum, String sku, int stock, String dateInventory, long clientId, long productId) {
		super();
		this.id = id;
		this.description = description;
		this.locationPath = locationPath;
		this.measure = measure;
		this.name = name;
		this.serialNum = serialNum;
		this.sku = sku;
		this.stock = stock;
		this.dateInventory = dateInventory;
		this.clientId= clientId;
		this.productId= productId;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding a field means
	 * changing both at the same position.
	 */
	protected ItemInventory(Parcel in) {
		id = in.readLong();
		description = in.readString();
		locationPath = in.readString();
		measure = in.readString();
		name = in.readString();
		serialNum = in.readString();
		sku = in.readString();
		stock = in.readInt();
		dateInventory = in.readString();
		clientId= in.readLong();
		productId= in.readLong();
	}

	/**
	 * Parcelable needs this so Android can rebuild instances and typed arrays from a Parcel.
	 */
	public static final Creator<ItemInventory> CREATOR = new Creator<ItemInventory>() {
		@Override
		public ItemInventory createFromParcel(Parcel in) {
			return new ItemInventory(in);
		}

		@Override
		public ItemInventory[] newArray(int size) {
			return new ItemInventory[size];
		}
	};

	/**
	 * Builds a new instance instead of filling this one, so the adapter instance registered with
	 * Gson stays unchanged. A JSON null yields null.
	 */
	@Override
	public ItemInventory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

		if(!json.isJsonNull()) {
			JsonObject jsonObject = json.getAsJsonObject();

			// Only a JSON null Id is handled, giving -1. Unlike the other keys, Id is read without
			// a presence check.
			long id = -1;
			if (!jsonObject.get("Id").isJsonNull()) {
				id = jsonObject.get("Id").getAsLong();
			}

			String name = "";
			if (jsonObject.get("Name") != null &&  !jsonObject.get("Name").isJsonNull()) {
				name = jsonObject.get("Name").getAsString();
			}

			String description ="";
			if (jsonObject.get("Description") != null &&  !jsonObject.get("Description").isJsonNull()) {
				description= jsonObject.get("Description").getAsString();
			}

			String locationPath ="";
			if (jsonObject.get("LocationPath") != null &&  !jsonObject.get("LocationPath").isJsonNull()) {
				locationPath= jsonObject.get("LocationPath").getAsString();
			}

			String measure ="";
			if (jsonObject.get("Measure") != null &&  !jsonObject.get("Measure").isJsonNull()) {
				measure= jsonObject.get("Measure").getAsString();
			}
			String serialNum ="";
			if (jsonObject.get("SerialNum") != null &&  !jsonObject.get("SerialNum").isJsonNull()) {
				serialNum= jsonObject.get("SerialNum").getAsString();
			}
			String sku ="";
			if (jsonObject.get("Sku") != null &&  !jsonObject.get("Sku").isJsonNull()) {
				sku= jsonObject.get("Sku").getAsString();
			}
			int stock =0;
			if (jsonObject.get("Stock") != null &&  !jsonObject.get("Stock").isJsonNull()) {
				stock= jsonObject.get("Stock").getAsInt();
			}
			// Stays "" when neither date key is present or neither parses to a Date.
			String dateMov ="";
			if (jsonObject.get("DateMovement") != null &&  !jsonObject.get("DateMovement").isJsonNull()) {
				Date date = JSONUtils.getDateFromJson(jsonObject.get("DateMovement").getAsString());
				if(date != null) {
					dateMov= DateUtils.dateForOrderList(date);
				}
			}

			// Checked after DateMovement, so when both parse, the assignment date wins.
			if(jsonObject.get("AssignDate") != null &&  !jsonObject.get("AssignDate").isJsonNull()) {
				Date date = JSONUtils.getDateFromJson(jsonObject.get("AssignDate").getAsString());
				if(date != null) {
					dateMov= DateUtils.dateForOrderList(date);
				}
			}

			long clientId =0;
			if (jsonObject.get("ClientId") != null &&  !jsonObject.get("ClientId").isJsonNull()) {
				clientId= jsonObject.get("ClientId").getAsLong();
			}
			long productId =0;
			if (jsonObject.get("ProductId") != null &&  !jsonObject.get("ProductId").isJsonNull()) {
				productId= jsonObject.get("ProductId").getAsLong();
			}

			// Starts as Name so a payload without ProductName still has a name; when ProductName
			// is present, it replaces Name.
			String productName = name;
			if (jsonObject.get("ProductName") != null &&  !jsonObject.get("ProductName").isJsonNull()) {
				productName= jsonObject.get("ProductName").getAsString();
			}

			// Same fallback for the serial: Serial wins over SerialNum when present.
			String productSerial = serialNum;
			if (jsonObject.get("Serial") != null &&  !jsonObject.get("Serial").isJsonNull()) {
				productSerial= jsonObject.get("Serial").getAsString();
			}
			// Argument order follows the constructor, so productName fills name and productSerial
			// fills serialNum.
			return new ItemInventory(id,description,locationPath, measure, productName,productSerial,sku,stock, dateMov,clientId,productId);
		}else{
			Log.i("JsonNullo","nulo");
			return null;
		}



	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocationPath() {
		return locationPath;
	}

	public void setLocationPath(String locationPath) {
		this.locationPath = locationPath;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public String getDateInventory() {
		return dateInventory;
	}

	public void setDateInventory(String dateInventory) {
		this.dateInventory = dateInventory;
	}

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	/**
	 * Returns 0 because none of the parceled fields is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order must mirror the Parcel constructor. The flags argument is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(description);
		dest.writeString(locationPath);
		dest.writeString(measure);
		dest.writeString(name);
		dest.writeString(serialNum);
		dest.writeString(sku);
		dest.writeInt(stock);
		dest.writeString(dateInventory);
		dest.writeLong(clientId);
		dest.writeLong(productId);
	}
}
