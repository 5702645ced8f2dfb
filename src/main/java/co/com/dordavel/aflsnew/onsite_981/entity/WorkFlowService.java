/*
 * Holds a workflow id together with the ids of its services, filled from a JSON object by
 * convertFrom.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkFlowService implements IJSONSerializer, IJSONDeserializer {
    private long workFlowId;
    private long serviceId;
    private List<Long> listServiceId;

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public long getWorkFlowId() {
        return workFlowId;
    }

    public void setWorkFlowId(long workFlowId) {
        this.workFlowId = workFlowId;
    }

    public List<Long> getListServiceId() {
        return listServiceId;
    }

    public void setListServiceId(List<Long> listServiceId) {
        this.listServiceId = listServiceId;
    }

    /**
     * Reads the "IdServices" array before "Id". If the array is missing, the exception comes
     * before anything is set. If only "Id" is missing, the new service list is already stored when
     * the exception propagates.
     */
    @Override
    public void convertFrom(JSONObject json) throws ServerException, JSONException {
        final JSONArray jsonArray = json.getJSONArray("IdServices");

        // A new list is built on each call and replaces the previous one. For example, [3, 7]
        // becomes the list 3L, 7L, and an empty array gives an empty list rather than null.
        final List<Long> services = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            services.add(jsonArray.getLong(i));
        }
        setListServiceId(services);

        // serviceId is never set here; only the list and the workflow id come from the JSON.
        setWorkFlowId(json.getLong("Id"));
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
