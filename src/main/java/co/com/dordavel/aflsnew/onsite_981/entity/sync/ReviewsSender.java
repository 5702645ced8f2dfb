/*
 * Gathers what one work order syncs with the server. convertFrom reads the response's "Entity"
 * into a WorkOrder and replaces the order's stored tasks. It then turns the reviews, attachments
 * and additional field values into entity lists tied to that order's id. toJSON and toGSON write
 * the order and its reviews back out. The lists start empty in the constructor and only grow, and
 * addChanges and addReviews append to the same lists that conversion fills. workOrder is set by
 * convertFrom or setWorkOrder and must be present before any step that reads its id.
 */
package co.com.dordavel.aflsnew.onsite_981.entity.sync;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrderTaskFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.AdditionalField;
import co.com.dordavel.aflsnew.onsite_981.entity.AdditionalFieldValue;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;
import co.com.dordavel.aflsnew.onsite_981.entity.Change;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderTask;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsSender implements IJSONDeserializer, IJSONSerializer {
	/**
	 * Each list is filled in place and handed out by reference through its getter, so callers
	 * share any later additions.
	 */
	private List<Review> reviews;
	private List<Change> changes;
	private List<Attachment> attachments;
	private WorkOrder workOrder;
	private List<AdditionalField> additionalFields;
	private List<AdditionalFieldValue> additionalFieldsValues;

	public ReviewsSender() {
		this.reviews = new LinkedList<>();
		this.changes = new LinkedList<>();
		this.attachments = new LinkedList<>();
		this.additionalFields = new LinkedList<>();
		this.additionalFieldsValues = new LinkedList<>();
	}

	/**
	 * Appends after any earlier entries and keeps duplicates; a null argument throws
	 * NullPointerException from addAll.
	 */
	public void addChanges(List<Change> changesToAdd) {
		changes.addAll(changesToAdd);
	}

	public void addReviews(List<Review> reviewsToAdd) {
		reviews.addAll(reviewsToAdd);
	}

	/**
	 * Each raw object gets the current order's id written into it as "WorkOrderId" before
	 * conversion, so the source JSON is changed as well. An element that fails is skipped and the
	 * loop goes on, and an empty array adds nothing.
	 */
	private void convertAttachments(JSONArray jsonAttachments) {
		int i;
		for (i = 0; i < jsonAttachments.length(); i++) {
			Attachment attachment = new Attachment();
			try {
				JSONObject jo = jsonAttachments.getJSONObject(i);
				jo.put("WorkOrderId", workOrder.getId());
				attachment.convertFrom(jo);
				attachments.add(attachment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void convertFrom(JSONObject source) {
		// The three arrays start empty so that, if reading stops part way, the loops below still
		// run over what was reached and add nothing for the rest.
		JSONArray jsonReviews = new JSONArray(), jsonAttachments = new JSONArray(), jsonAdditionalValues = new JSONArray();
		// A fresh order replaces any order set earlier, even when "Entity" is missing and its
		// conversion then fails.
		workOrder = new WorkOrder();
		try {
			workOrder.convertFrom(source.getJSONObject("Entity"));
			WorkOrders.getInstance().updateDateStartDate(workOrder);
			storeTasks(source.getJSONObject("Entity").optJSONArray("Tasks"));
			// Without "Reviews" the reviews stay empty and the rest is still read. Any other
			// missing key ends this try block early.
			if (source.has("Reviews")) {
				jsonReviews = source.getJSONArray("Reviews");
			}
			jsonAttachments = source.getJSONObject("Entity").getJSONArray("Attachments");
			jsonAdditionalValues = source.getJSONObject("Entity").getJSONArray("AdditionalValues");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// These run outside the try, so reviews are kept even when attachments or additional
		// values could not be read.
		convertReviews(jsonReviews);
		convertAttachments(jsonAttachments);
		if (null != jsonAdditionalValues && jsonAdditionalValues.length() > 0) {
			convertAdditionalFieldValues(jsonAdditionalValues);
		}
	}

	/**
	 * The order's tasks replace the stored ones before the order itself is stored, whose update
	 * keeps an order attended only through a task (WorkOrderTaskFacade.validateAttendant).
	 */
	private void storeTasks(JSONArray jsonTasks) throws JSONException {
		WorkOrderTaskFacade.getInstance().removeTaskByWorkOrderId(workOrder.getId());
		for (int i = 0; jsonTasks != null && i < jsonTasks.length(); i++) {
			WorkOrderTask task = new WorkOrderTask();
			try {
				task.convertFrom(jsonTasks.getJSONObject(i));
				WorkOrderTaskFacade.getInstance().addTasK(task);
			} catch (ServerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The order id is set after conversion, so it overrides any id the JSON carried. Any exception
	 * on one element skips only that element.
	 */
	private void convertAdditionalFieldValues(JSONArray jsonAdditionalValues) {
		int i;
		for (i = 0; i < jsonAdditionalValues.length(); i++) {
			AdditionalFieldValue additionalFieldValue = new AdditionalFieldValue();
			try {
				additionalFieldValue.convertFrom(jsonAdditionalValues.getJSONObject(i));
				additionalFieldValue.setOrderId(workOrder.getId());
				additionalFieldsValues.add(additionalFieldValue);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ServerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends to reviews, so entries added earlier through addReviews stay in front.
	 */
	private void convertReviews(JSONArray jsonReviews) {
		int i;
		for (i = 0; i < jsonReviews.length(); i++) {
			Review review = new Review();
			try {
				review.convertFrom(jsonReviews.getJSONObject(i));
				reviews.add(review);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List<AdditionalFieldValue> getAdditionalFieldsValues() {
		return additionalFieldsValues;
	}

	public List<AdditionalField> getAdditionalFields() {
		Log.d("VALUESFIELD->", "retornando-> "+this.additionalFields.size());
		return additionalFields;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * Replaces the list outright; a later convertFrom appends to the new list.
	 */
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public List<Change> getChanges() {
		return changes;
	}

	public List<Review> getReviews() {
		return reviews;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	/**
	 * Only "Entity" and "Reviews" are written. Changes and attachments are left out; the order's
	 * stored field values and parts go inside "Entity" (WorkOrder.toJSON/toGSON).
	 * This needs workOrder set, or it throws a NullPointerException.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonResult = new JSONObject();
		JSONArray jsonReviews = new JSONArray();
		jsonResult.put("Entity", workOrder.toJSON());
		for (Review review : reviews) {
			jsonReviews.put(review.toJSON());
		}
		jsonResult.put("Reviews", jsonReviews);
		return jsonResult;
	}

	/**
	 * Builds the same shape as toJSON with Gson types, and it also needs workOrder set.
	 */
	@Override
	public JsonObject toGSON() {
		JsonObject jsonResult = new JsonObject();
		JsonArray jsonReviews = new JsonArray();
		jsonResult.add("Entity", workOrder.toGSON());
		for (Review review : reviews) {
			jsonReviews.add(review.toGSON());
		}
		jsonResult.add("Reviews", jsonReviews);
		return jsonResult;
	}
}
