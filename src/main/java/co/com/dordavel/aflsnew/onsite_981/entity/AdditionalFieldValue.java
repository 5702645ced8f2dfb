/*
 * Holds one value of an additional field attached to an order. convertFrom fills only fieldId,
 * value and optionId, from the keys "FieldId", "Value" and "Id". orderId and fieldType come only
 * from the full constructor or their setters, so the caller must set them after reading from JSON.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalFieldValue implements IJSONDeserializer {
	
	private long orderId;
	private long fieldId;
	private long fieldType;
	private String value;
	private long optionId;
	
	public AdditionalFieldValue (){
		super();
	}
	
	/**
	 * constructor
	 * @param orderId
	 * @param fieldId
	 * @param fieldType
	 * @param value
	 * @param optionId
	 */
	public AdditionalFieldValue(long orderId, long fieldId, long fieldType, String value, long optionId) {
		super();
		this.orderId = orderId;
		this.fieldId = fieldId;
		this.fieldType = fieldType;
		this.value = value;
		this.optionId = optionId;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public long getFieldType() {
		return fieldType;
	}

	public void setFieldType(long fieldType) {
		this.fieldType = fieldType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getOptionId() {
		return optionId;
	}

	public void setOptionId(long optionId) {
		this.optionId = optionId;
	}

	@Override
	public void convertFrom(JSONObject json) throws ServerException,
			JSONException {
		// getLong and getString throw JSONException when a key is missing or cannot be converted,
		// so all three keys are required. The exception reaches the caller, and any field already
		// assigned keeps its new value.
		this.setFieldId(json.getLong("FieldId"));
		this.setValue(json.getString("Value"));
		this.setOptionId(json.getLong("Id"));
	}

}
