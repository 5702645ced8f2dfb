/*
 * Gathers the parameters of a full sync request and exposes them as a map. The constructor stores
 * its arguments, but the requireSchedule flag is read from SharedPreferencesEditor when the object
 * is built rather than passed in. getMap builds a fresh map on each call, and getParamsRequest
 * renders that map as text.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.valuesobject;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

public class FullSyncVO {

    private String          defaultAuth;
    private List<JsonObject> workOrders;
    private String          specialist;
    private String          requestDate;
    private String          username;
    private String          password;
    private String          pushId;
    private String          platform;
    private boolean         requireSchedule;
    private boolean         getStock;
    private List<JsonObject> syncLocations;
    private String          lastRequestDate;

    public FullSyncVO(String defaultAuth, List<JsonObject> workOrders, String specialist, String requestDate,
                      String username, String password, String pushId, String platform, boolean getStock,
                      List<JsonObject> syncLocations, String lastRequestDate) {
        // Read only once here, so a preference change made after construction is not seen by later
        // getMap calls.
        boolean RequireSchedule = SharedPreferencesEditor.getRequireSchedule();
        this.defaultAuth = defaultAuth;
        this.workOrders = workOrders;
        this.specialist = specialist;
        this.requestDate = requestDate;
        this.username = username;
        this.password = password;
        this.pushId = pushId;
        this.platform = platform;
        this.requireSchedule = RequireSchedule;
        this.getStock = getStock;
        this.syncLocations = syncLocations;
        this.lastRequestDate = lastRequestDate;
    }

    public HashMap<String, Object> getMap() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("defaultAuth", defaultAuth);
        // Logs the work order list on every call, including calls made through getParamsRequest.
        Log.d("FULLSYNC", ""+workOrders);
        params.put("workOrders", workOrders);
        params.put("specialist", specialist);
        params.put("requestDate", requestDate);
        params.put("username", username);
        params.put("password", password);
        params.put("pushId", pushId);
        params.put("platform", platform);
        params.put("requireSchedule", requireSchedule);
        params.put("getStock", getStock);
        params.put("syncLocations", syncLocations);
        // An empty lastRequestDate leaves the key out entirely. A null value is not equal to the
        // empty string, so null is still put under the key.
        if (!"".equals(lastRequestDate))
            params.put("lastRequestDate", lastRequestDate);
        return params;
    }

    public List<JsonObject> getSyncLocations() {
        return syncLocations;
    }

    /**
     * Relies on HashMap.toString, which lists keys in hash order rather than insertion order.
     */
    public String getParamsRequest() {
        return getMap().toString();
    }

}
