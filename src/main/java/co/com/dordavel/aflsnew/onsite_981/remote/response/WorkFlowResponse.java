/*
 * Stores workflow definitions from a sync response in the local business-rule stores.
 * processWorkFlow walks the result array, copies each entry's ModelId into its nested Workflow
 * object and passes that object to saveWorkFlow, then passes the whole entry to
 * saveWorkFlowService. saveWorkFlow inserts or updates the workflow, then replaces its states and
 * its transitions, and each transition's reasons are stored through saveReasons. A non-empty child
 * array replaces what is stored, because child rows are deleted by workflow id before they are
 * re-added. An item that fails to parse is logged and skipped, and the loop moves on.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.response;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Reasons;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StateMachineStates;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StateMachineTransitions;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkFlowServices;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkFlows;
import co.com.dordavel.aflsnew.onsite_981.entity.Reason;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineState;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineTransition;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkFlow;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkFlowService;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class WorkFlowResponse.
 */
public class WorkFlowResponse {

    /**
     * Instantiates a new work flow response.
     */
    public WorkFlowResponse() {
        super();
    }

    /**
     * Process work folow.
     *
     * @param value the value
     * @throws JSONException
     */
    public void processWorkFlow(JsonObject value) throws JSONException {

        // Round-trips the Gson object through its JSON text into an org.json JSONObject, which the
        // rest of this class reads with getJSONArray and getJSONObject.
        JsonObject jWorkFlow = new JsonParser().parse(value.toString()).getAsJsonObject();
        JSONObject obj = new JSONObject(jWorkFlow.toString());

        JSONObject newJSONObjectResponse;
        JSONObject newJSONObject;

        // Read outside the per-item try, so a response without this key throws JSONException to
        // the caller instead of being logged here.
        JSONArray array = obj.getJSONArray("GetWorkflowsByLastRequestDateResult");

        if (array != null) {
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // Errors are caught per element, so one malformed entry is printed and the
                    // loop continues with the next index.
                    try {
                        newJSONObjectResponse = array.getJSONObject(i);
                        if (newJSONObjectResponse != null) {
                            // getJSONObject throws if "Workflow" is missing or is not an object;
                            // control then jumps to the catch, which also skips
                            // saveWorkFlowService for that entry.
                            newJSONObject = newJSONObjectResponse.getJSONObject("Workflow");
                            if (newJSONObject != null) {
                                // ModelId sits on the outer entry, not inside Workflow, so it is
                                // copied into the nested object that saveWorkFlow converts.
                                newJSONObject.put("ModelId", newJSONObjectResponse.getLong("ModelId"));
                                saveWorkFlow(newJSONObject);
                            }
                            // Receives the outer entry rather than the nested Workflow object.
                            saveWorkFlowService(newJSONObjectResponse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Save work flow.
     *
     * @param itemWorkFlow the item work flow
     */
    public void saveWorkFlow(JSONObject itemWorkFlow) {

        WorkFlow workFlow = new WorkFlow();

        try {

            workFlow.convertFrom(itemWorkFlow);

            // Upsert by workflow id: the workflow is added when no stored workflow has this id,
            // and updated otherwise.
            if (WorkFlows.getInstance().findByIdWorkFlow(workFlow.getWorkFlowId()) == null)
                WorkFlows.getInstance().add(workFlow);
            else
                WorkFlows.getInstance().update(workFlow);

            // Read after the workflow is stored, so a missing "StateMachineStates" key throws and
            // is logged below. It also skips the transitions, while the workflow itself stays
            // saved.
            JSONArray jStateMachineState = itemWorkFlow.getJSONArray("StateMachineStates");

            if (jStateMachineState != null) {
                if (jStateMachineState.length() > 0) {
                    // Only a non-empty array triggers the replace; with an empty array the stored
                    // states stay untouched, because the delete happens inside
                    // saveStateMachineState.
                    saveStateMachineState(jStateMachineState, workFlow.getWorkFlowId());
                }
            }

            JSONArray jStateMachineTransitions = itemWorkFlow.getJSONArray("StateMachineTransitions");

            if (jStateMachineTransitions != null) {
                if (jStateMachineTransitions.length() > 0) {
                    // Same rule as for states: an empty transitions array keeps the stored
                    // transitions and their reasons.
                    saveStateMachineTransition(jStateMachineTransitions, workFlow.getWorkFlowId());
                }
            }
        } catch (ServerException e) {
            Log.d("Error ServerException", String.valueOf(e));
            e.printStackTrace();
        } catch (JSONException e) {
            Log.d("Error JSONException", String.valueOf(e));
            e.printStackTrace();
        }

    }

    /**
     * Save state machine stage.
     *
     * @param JStateMachine the j state machine
     * @param idWorkFlow    the id work flow
     */
    public void saveStateMachineState(JSONArray JStateMachine, long idWorkFlow) {

        JSONObject itemState;
        StateMachineState SMS = null;
        // Every stored state of this workflow is deleted before the loop, so the array fully
        // replaces them; items that fail to parse are simply absent afterwards.
        StateMachineStates.getInstance().deleteAll(idWorkFlow);

        for (int i = 0; i < JStateMachine.length(); i++) {
            // A new entity for each item, so a partly converted entry from a failed iteration is
            // never reused.
            SMS = new StateMachineState();
            try {
                itemState = JStateMachine.getJSONObject(i);
                if (itemState != null) {

                    // Stamps the parent id into each state item before conversion, which changes
                    // the caller's array.
                    itemState.put("WorkflowId", idWorkFlow);
                    SMS.convertFrom(itemState);
                    StateMachineStates.getInstance().add(SMS);
                }
            } catch (ServerException e) {
                Log.d("saveStaMachiServerExcep", String.valueOf(e));
                e.printStackTrace();
            } catch (JSONException e) {
                Log.d("saveStaMachStaJSONExc", String.valueOf(e));
                e.printStackTrace();
            }
        }

    }

    /**
     * Save state machine transition.
     *
     * @param JStateMachineTransition the j state machine transition
     * @param idWorkFlow              the id work flow
     */
    public void saveStateMachineTransition(JSONArray JStateMachineTransition, long idWorkFlow) {
        JSONObject stateTransition;
        StateMachineTransition ST;
        // Reasons are cleared once for the whole workflow before any transition is saved; the loop
        // then adds each transition's reasons with no further deletes, so reasons from all
        // transitions accumulate after this single clear.
        Reasons.getInstance().deleteAll(idWorkFlow);
        StateMachineTransitions.getInstance().deleteAll(idWorkFlow);

        for (int i = 0; i < JStateMachineTransition.length(); i++) {
            ST = new StateMachineTransition();
            try {
                stateTransition = JStateMachineTransition.getJSONObject(i);
                JSONArray jReasons;
                if (stateTransition != null) {

                    stateTransition.put("WorkflowId", idWorkFlow);
                    ST.convertFrom(stateTransition);
                    StateMachineTransitions.getInstance().add(ST);
                    // Looked up after the transition is added, so a missing "Reasons" key is
                    // logged but the transition stays stored.
                    jReasons = stateTransition.getJSONArray("Reasons");
                    if (jReasons != null) {
                        if (jReasons.length() > 0) {
                            saveReasons(jReasons);
                        }
                    }
                }

            } catch (ServerException e) {
                Log.d("saveStateMacException", String.valueOf(e));
                e.printStackTrace();
            } catch (JSONException e) {
                Log.d("saveStaMacSONException", String.valueOf(e));
                e.printStackTrace();
            }

        }
    }

    /**
     * Save reasons.
     *
     * @param newReasons the new reasons
     */
    public void saveReasons(JSONArray newReasons) {
        JSONObject itemReason;
        Reason reason;

        // Each reason is added as it arrives and nothing is deleted here, so the caller has to
        // clear old reasons first, as saveStateMachineTransition does.
        for (int i = 0; i < newReasons.length(); i++) {
            reason = new Reason();
            try {
                itemReason = newReasons.getJSONObject(i);
                if (itemReason != null) {
                    reason.convertFrom(itemReason);
                    Reasons.getInstance().add(reason);
                }
            } catch (ServerException e) {
                Log.d("saveReaServerException", String.valueOf(e));
                e.printStackTrace();
            } catch (JSONException e) {
                Log.d("saveReaJSONException", String.valueOf(e));
                e.printStackTrace();
            }
        }
    }

    /**
     * Save work flow service.
     *
     * @param value the value
     */
    public void saveWorkFlowService(JSONObject value) {

        WorkFlowService workFlowService = new WorkFlowService();
        try {
            workFlowService.convertFrom(value);
            // Service links are cleared by the workflow id read from this entry, then one is added
            // for each id in the service list; an empty list leaves the workflow with no services.
            WorkFlowServices.getInstance().deleteAll(workFlowService.getWorkFlowId());
            for (Long id : workFlowService.getListServiceId()) {
                // The same entity instance is reused for every add, and only its service id
                // changes between calls.
                workFlowService.setServiceId(id);
                WorkFlowServices.getInstance().add(workFlowService);
            }
        } catch (ServerException e) {
            Log.d("Error ServerException", String.valueOf(e));
            e.printStackTrace();
        } catch (JSONException e) {
            Log.d("Error JSONException", String.valueOf(e));
            e.printStackTrace();
        }

    }

}
