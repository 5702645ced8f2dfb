/*
 * Holds a workflow's id, project id, model id and display name as read from a server JSON object
 * by convertFrom.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkFlow implements IJSONSerializer, IJSONDeserializer {
    private long workFlowId;
    private long projectId;
    private long modelId;
    private String displayName;

    public long getWorkFlowId() {
        return workFlowId;
    }

    public void setWorkFlowId(long workFlowId) {
        this.workFlowId = workFlowId;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Reads "Id" into workFlowId, then the other keys in order. getLong and getString throw on a
     * missing key. There is no catch here, so the exception reaches the caller, and fields read
     * before the missing key keep their new values.
     */
    @Override
    public void convertFrom(JSONObject json) throws ServerException, JSONException {
        setWorkFlowId(json.getLong("Id"));
        setProjectId(json.getLong("ProjectId"));
        setModelId(json.getLong("ModelId"));
        setDisplayName(json.getString("DisplayName"));
    }

    @Override
    public JsonObject toGSON() {
        return null;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }
}
