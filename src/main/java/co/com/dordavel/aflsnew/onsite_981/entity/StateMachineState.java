/*
 * Describes one state of a workflow state machine, filled from an org.json object by convertFrom.
 * Each boolean flag from the JSON is kept as an int, 1 for true and 0 for false. Every key read is
 * required, since the JSONObject getters throw JSONException when a key is missing or cannot be
 * converted. toJSON and toGSON return null, so the class only reads JSON.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class StateMachineState implements IJSONSerializer, IJSONDeserializer {

    private long stateMachineStateId;

    private long workFLowId;

    private String displayName;

    private long definitionId;

    /**
     * Set to 1 or 0 from the IsInitial boolean. isEnd, isAttentionState and isRoleSpecialist
     * follow the same rule, from IsEnd, IsAttentionState and SpecialistRole.
     */
    private int isInitial;

    private int isEnd;

    private int isAttentionState;

    private String helpDescription;

    /**
     * Read from the PositionNumber key.
     */
    private long position;

    private int isRoleSpecialist;

    /**
     * Read as a long from the Parent key, so a JSON null there makes convertFrom throw.
     */
    private long parent;

    public long getStateMachineStateId() {
        return stateMachineStateId;
    }

    public void setStateMachineStateId(long stateMachineStateId) {
        this.stateMachineStateId = stateMachineStateId;
    }

    public long getWorkFLowId() {
        return workFLowId;
    }

    public void setWorkFLowId(long workFLowId) {
        this.workFLowId = workFLowId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getDefinitionId() {
        return definitionId;
    }

    public void setDefinitionId(long definitionId) {
        this.definitionId = definitionId;
    }

    public int getIsInitial() {
        return isInitial;
    }

    public void setIsInitial(int isInitial) {
        this.isInitial = isInitial;
    }

    public int getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(int isEnd) {
        this.isEnd = isEnd;
    }

    public String getHelpDescription() {
        return helpDescription;
    }

    public void setHelpDescription(String helpDescription) {
        this.helpDescription = helpDescription;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getIsRoleSpecialist() {
        return isRoleSpecialist;
    }

    public void setIsRoleSpecialist(int isRoleSpecialist) {
        this.isRoleSpecialist = isRoleSpecialist;
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public int getIsAttentionState() {
        return isAttentionState;
    }

    public void setIsAttentionState(int isAttentionState) {
        this.isAttentionState = isAttentionState;
    }

    @Override
    public void convertFrom(JSONObject jsonObject) throws ServerException, JSONException {

        // Setters run in order and nothing is rolled back. An exception at a later key leaves the
        // fields before it already changed and the rest as they were.
        setStateMachineStateId(jsonObject.getLong("Id"));
        setWorkFLowId(jsonObject.getLong("WorkflowId"));
        setDisplayName(jsonObject.getString("DisplayName"));
        setDefinitionId(jsonObject.getLong("DefinitionId"));
        // getBoolean also accepts the strings "true" and "false", ignoring case. It throws on any
        // other value, including the numbers 1 and 0.
        setIsInitial(jsonObject.getBoolean("IsInitial") ? 1 : 0);
        setIsAttentionState(jsonObject.getBoolean("IsAttentionState") ? 1 : 0);
        setIsEnd(jsonObject.getBoolean("IsEnd") ? 1 : 0);
        setHelpDescription(jsonObject.getString("HelpDescription"));
        setPosition(jsonObject.getLong("PositionNumber"));
        setIsRoleSpecialist(jsonObject.getBoolean("SpecialistRole") ? 1 : 0);
        setParent(jsonObject.getLong("Parent"));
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
