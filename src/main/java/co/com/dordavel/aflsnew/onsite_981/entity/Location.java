/*
 * Represents one recorded position of a specialist and converts it to and from server JSON.
 * convertFrom reads from org.json and logs errors without rethrowing them, toJSON writes org.json,
 * and toGSON writes a Gson tree whose Date format depends on AppUtils.isVersion_9_10_or_higher.
 * Both directions use the shared FieldServiceApplication.getDateFormat(), so parsing and
 * formatting match everywhere except the newer-version branch of toGSON.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Location implements IJSONSerializer, IJSONDeserializer {
	private long id; // Identificador de este proceso (ubicacion), no la entidad padre
	private long idSpecialist; // Identificador del especialista que se desplaza
	private double longitude; // Longitud de la posicion
	private double latitude; // Latitud de la posicion
	private Date date; // Fecha y hora en la que se encuentra en esa posicion
	/**
	 * Written by toJSON and toGSON but not read by convertFrom, so a parsed Location keeps its
	 * previous accuracy, which is 0 for a new object.
	 */
	private float accuracy;
	private String metadata;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public long getIdSpecialist() {
		return idSpecialist;
	}

	public void setIdSpecialist(long idSpecialist) {
		this.idSpecialist = idSpecialist;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	@Override
	public void convertFrom(JSONObject object) {
		try {
			setLatitude(object.getDouble("Latitude"));
			setLongitude(object.getDouble("Longitude"));
			long id = object.getLong("Id");
			setId(id);
			long idSpecialist = object.getLong("SpecialistId");
			setIdSpecialist(idSpecialist);
			String sDate = object.getString("Date");
			// Throws ParseException when the text does not match the shared format; the handler
			// below catches it.
			Date date = FieldServiceApplication.getDateFormat().parse(sDate);
			setDate(date);
			String metadata = object.getString("Metadata");
			setMetadata(metadata);
		} catch (JSONException e) {
			Log.d(this.getClass().toString(), "Error al pasar de JSON a un objeto Location");
			e.printStackTrace();
		} catch (ParseException e) {
			Log.d(this.getClass().toString(), "Error al pasar de JSON a un objeto Location convirtiendo la fecha");
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject toJSON() {
		// A JSONException from put is caught, so a partly filled object can be returned.
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("Id", getId());

			jobject.put("SpecialistId", getIdSpecialist());
			jobject.put("Latitude", getLatitude());
			jobject.put("Longitude", getLongitude());
			// The date must be set before serializing, because it is formatted without a null
			// check.
			jobject.put("Date", FieldServiceApplication.getDateFormat().format(getDate()));
			jobject.put("Accuracy", getAccuracy());
			jobject.put("Metadata", getMetadata());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}
	
	@Override
	public String toString() {
		// Calls date.toString(), so date must be non-null here.
		return "id: " + id +
				"idSpecialist: " + idSpecialist + 
				" longitude: " + longitude + 
				" latitude: " + latitude + 
				"date: " + date.toString();
	}

	@Override
	public JsonObject toGSON() {
		JsonObject jobject = new JsonObject();
		jobject.addProperty("Id", getId());

		jobject.addProperty("SpecialistId", getIdSpecialist());
		jobject.addProperty("Latitude", getLatitude());
		jobject.addProperty("Longitude", getLongitude());
		// Newer server versions get the JSONUtils date encoding; older ones get the same text
		// format that toJSON and convertFrom use.
		if(AppUtils.isVersion_9_10_or_higher()) {
			jobject.addProperty("Date",JSONUtils.getJsonFromDate(getDate()));
		}else{
			jobject.addProperty("Date", FieldServiceApplication.getDateFormat().format(getDate()));
		}
		jobject.addProperty("Accuracy", getAccuracy());
		jobject.addProperty("Metadata", getMetadata());
		
		return jobject;
	}
}
