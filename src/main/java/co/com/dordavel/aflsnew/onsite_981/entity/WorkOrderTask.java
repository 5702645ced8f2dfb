/*
 * Holds one task of a work order, filled from a server JSON object by convertFrom, written back as
 * a Gson tree by toGSON, and passed between Android components as a Parcelable. Of the three
 * optional dates, only the attention start and end dates drive getTaskStatus. Parcel fields are
 * written and read in one fixed order, so writeToParcel and the Parcel constructor must change
 * together. The id field is never set from or written to JSON; the server key Id maps to taskId in
 * both directions.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderTask implements IJSONSerializer, IJSONDeserializer, Parcelable {

    private static final String LOG_TAG = "WorkOrderTask Entity";
    /**
     * Local id, kept only through the parcel and its setter, not through either JSON form.
     */
    private long id;
    private long taskId;
    private long order;
    private long workOrderId;
    private long taskAttendantId;
    private String description;
    private String taskAttendantName;
    private Date tentativeAttentionStartDate;
    private Date attentionEndDate;
    private Date attentionStartDate;

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }

    @Override
    public void convertFrom(JSONObject json) throws ServerException, JSONException {
        try {
            // Each key is checked with isNull, which is also true when the key is absent, so
            // missing numbers become 0, missing text becomes an empty string, and missing dates
            // stay null.
            this.setTaskId(!json.isNull("Id") ? json.getLong("Id") : 0);
            this.setOrder(!json.isNull("Order") ? json.getLong("Order") : 0);
            this.setWorkOrderId(!json.isNull("WorkOrderId") ? json.getLong("WorkOrderId") : 0);
            this.setTaskAttendantId(!json.isNull("TaskAttendantId") ? json.getLong("TaskAttendantId") : 0);
            this.setDescription(!json.isNull("Description") ? json.getString("Description") : "");
            this.setTaskAttendantName(!json.isNull("TaskAttendantName") ? json.getString("TaskAttendantName") : "");
            // Dates arrive as strings and are turned into Date by JSONUtils.getDateFromJson; a
            // JSON null leaves the field null rather than setting a default date.
            this.setTentativeAttentionStartDate(!json.isNull("TentativeAttentionStartDate") ? JSONUtils.getDateFromJson(json.getString("TentativeAttentionStartDate")) : null);
            this.setAttentionStartDate(!json.isNull("AttentionStartDate") ? JSONUtils.getDateFromJson(json.getString("AttentionStartDate")) : null);
            this.setAttentionEndDate(!json.isNull("AttentionEndDate") ? JSONUtils.getDateFromJson(json.getString("AttentionEndDate")) : null);

        } catch (JSONException e) {
            // The exception is logged and swallowed, not rethrown: setters that already ran keep
            // their new values, and the fields after the failing key keep whatever they held
            // before.
            Log.e(LOG_TAG, "Error inesperado al tratar de leer datos desde JSON", e);
            e.printStackTrace();
        }
    }

    @Override
    public JsonObject toGSON() {
        JsonObject jsonObject = new JsonObject();

        // Id is written from taskId, mirroring convertFrom, so a round trip keeps the task
        // identity; id itself is not sent.
        jsonObject.addProperty("Id", getTaskId());
        // Description and attendant name are always sent as JSON null and Order as -1, so only the
        // ids and the three dates carry this object's own values.
        jsonObject.add("Description", JsonNull.INSTANCE);
        jsonObject.add("TaskAttendantName", JsonNull.INSTANCE);
        jsonObject.addProperty("Order", -1);
        jsonObject.addProperty("WorkOrderId", getWorkOrderId());
        jsonObject.addProperty("TaskAttendantId", getTaskAttendantId());

        // Each date is written in JSONUtils' string form when set and as an explicit JSON null
        // otherwise, so all three date keys are always present.
        if(getTentativeAttentionStartDate() != null){
            jsonObject.addProperty("TentativeAttentionStartDate", JSONUtils.getJsonFromDate(getTentativeAttentionStartDate()));
        }else{
            jsonObject.add("TentativeAttentionStartDate", JsonNull.INSTANCE);
        }

        if(getAttentionEndDate() != null){
            jsonObject.addProperty("AttentionEndDate", JSONUtils.getJsonFromDate(getAttentionEndDate()));
        }else{
            jsonObject.add("AttentionEndDate", JsonNull.INSTANCE);
        }

        if(getAttentionStartDate() != null){
            jsonObject.addProperty("AttentionStartDate", JSONUtils.getJsonFromDate(getAttentionStartDate()));
        }else{
            jsonObject.add("AttentionStartDate", JsonNull.INSTANCE);
        }

        return jsonObject;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public long getWorkOrderId() {
        return workOrderId;
    }

    public void setWorkOrderId(long workOrderId) {
        this.workOrderId = workOrderId;
    }

    public long getTaskAttendantId() {
        return taskAttendantId;
    }

    public void setTaskAttendantId(long taskAttendantId) {
        this.taskAttendantId = taskAttendantId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTaskAttendantName() {
        return taskAttendantName;
    }

    public void setTaskAttendantName(String taskAttendantName) {
        this.taskAttendantName = taskAttendantName;
    }

    public Date getTentativeAttentionStartDate() {
        return tentativeAttentionStartDate;
    }

    public void setTentativeAttentionStartDate(Date tentativeAttentionStartDate) {
        this.tentativeAttentionStartDate = tentativeAttentionStartDate;
    }

    public Date getAttentionEndDate() {
        return attentionEndDate;
    }

    public void setAttentionEndDate(Date attentionEndDate) {
        this.attentionEndDate = attentionEndDate;
    }

    public Date getAttentionStartDate() {
        return attentionStartDate;
    }

    public void setAttentionStartDate(Date attentionStartDate) {
        this.attentionStartDate = attentionStartDate;
    }

    /**
     * Derives the status from the two attention dates: start and end both set gives COMPLETE,
     * start alone gives IN_PROGRESS, and anything else, including an end date with no start, stays
     * BEGIN. The tentative date is not considered.
     */
    public TaskStatusEnum getTaskStatus(){
        TaskStatusEnum status = TaskStatusEnum.BEGIN;

        if(getAttentionStartDate() != null && getAttentionEndDate() != null){
            status = TaskStatusEnum.COMPLETE;
        }else if(getAttentionStartDate() != null){
            status = TaskStatusEnum.IN_PROGRESS;
        }

        return status;
    }

    public enum TaskStatusEnum{
        BEGIN, IN_PROGRESS, COMPLETE
    }

    public WorkOrderTask(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(taskId);
        dest.writeLong(order);
        dest.writeLong(workOrderId);
        dest.writeLong(taskAttendantId);
        dest.writeString(description);
        dest.writeString(taskAttendantName);
        // Dates are stored as epoch milliseconds with -1 standing for null; a Date whose getTime()
        // is exactly -1 would therefore read back as null.
        dest.writeLong(tentativeAttentionStartDate != null ? tentativeAttentionStartDate.getTime() : -1);
        dest.writeLong(attentionEndDate != null ? attentionEndDate.getTime() : -1);
        dest.writeLong(attentionStartDate != null ? attentionStartDate.getTime() : -1);
    }

    public static final Parcelable.Creator<WorkOrderTask> CREATOR = new Parcelable.Creator<WorkOrderTask>() {
        @Override
        public WorkOrderTask createFromParcel(Parcel in) {
            return new WorkOrderTask(in);
        }

        @Override
        public WorkOrderTask[] newArray(int size) {
            return new WorkOrderTask[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value. Each -1 timestamp becomes null again.
     */
    protected WorkOrderTask(Parcel in) {
        id = in.readLong();
        taskId = in.readLong();
        order = in.readLong();
        workOrderId = in.readLong();
        taskAttendantId = in.readLong();
        description = in.readString();
        taskAttendantName = in.readString();
        long startDateTime = in.readLong();
        tentativeAttentionStartDate = startDateTime != -1 ?  new Date(startDateTime) : null;
        long endDateTime = in.readLong();
        attentionEndDate = endDateTime != -1 ? new Date(endDateTime) : null;
        long startAttDateTime = in.readLong();
        attentionStartDate = startAttDateTime != -1 ? new Date(startAttDateTime) : null;
    }
}
