/*
 * Describes one transition of a workflow state machine, linking a source state id to a target
 * state id, filled from an org.json object by convertFrom. Every key read there is required, and
 * the DefaultTran boolean is stored as 1 or 0. toJSON and toGSON return null.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class StateMachineTransition implements IJSONSerializer, IJSONDeserializer {

    private long stateMachineTransitionId;

    private long workFlowId;

    /**
     * Source and target states are kept as plain long ids, not as StateMachineState references.
     */
    private long stateCatalogSourceId;

    private long stateCatalogTargetId;

    private String displayName;

    /**
     * 1 when DefaultTran is true, 0 when it is false.
     */
    private int isDefautlTransition;

    public long getStateMachineTransitionId() {
        return stateMachineTransitionId;
    }

    public void setStateMachineTransitionId(long stateMachineTransitionId) {
        this.stateMachineTransitionId = stateMachineTransitionId;
    }

    public long getWorkFlowId() {
        return workFlowId;
    }

    public void setWorkFlowId(long workFlowId) {
        this.workFlowId = workFlowId;
    }

    public long getStateCatalogSourceId() {
        return stateCatalogSourceId;
    }

    public void setStateCatalogSourceId(long stateCatalogSourceId) {
        this.stateCatalogSourceId = stateCatalogSourceId;
    }

    public long getStateCatalogTargetId() {
        return stateCatalogTargetId;
    }

    public void setStateCatalogTargetId(long stateCatalogTargetId) {
        this.stateCatalogTargetId = stateCatalogTargetId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getIsDefautlTransition() {
        return isDefautlTransition;
    }

    public void setIsDefautlTransition(int isDefautlTransition) {
        this.isDefautlTransition = isDefautlTransition;
    }

    @Override
    public void convertFrom(JSONObject jsonObject) throws ServerException, JSONException {
        // A missing or unconvertible key throws JSONException, and the setters already run stay
        // applied. For example, a missing DisplayName leaves the four ids set while displayName
        // and the flag keep their previous values.
        setStateMachineTransitionId(jsonObject.getLong("Id"));

        setWorkFlowId(jsonObject.getLong("WorkflowId"));

        setStateCatalogSourceId(jsonObject.getLong("StateCatalogSourceId"));

        setStateCatalogTargetId(jsonObject.getLong("StateCatalogTargetId"));

        setDisplayName(jsonObject.getString("DisplayName"));

        setIsDefautlTransition(jsonObject.getBoolean("DefaultTran") ? 1 : 0);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }

    @Override
    public JsonObject toGSON() {
        return null;
    }
}
