/*
 * Carries one consumption record and serializes it into a Gson JsonObject. Setters fill the
 * fields, and toGSON reads all of them at call time into PascalCase keys. Along the way it turns
 * the int consolidated flag into a boolean and uses AppUtils.isVersion_9_10_or_higher to choose
 * how the date is written.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.valuesobject;

import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import com.google.gson.JsonObject;

import java.util.Date;

public class AddConsumptionVO {
    private long    id;
    private String  moduleName;
    private long    moduleId;
    private String  functionalityName;
    private long    functionalityId;
    private String  apiTypeName;
    private long    apiTypeId;
    private String  valueSearch;
    private String  consoleTypeName;
    private long    consoleTypeId;
    private long    userId;
    /**
     * Kept as an int here but sent as a boolean: 0 gives false and any other value, such as 1 or
     * -1, gives true.
     */
    private int     consolidated;
    private Date    date;

    /**
     * Builds a new JsonObject on each call, so later setter changes show only in objects built
     * afterwards. Gson's addProperty stores a null String field as JSON null.
     */
    public JsonObject toGSON() {
        JsonObject params   = new JsonObject();
        // Sent as is, including 0 when setId was never called, because long fields default to
        // zero.
        params.addProperty("Id",id);
        params.addProperty("ModuleName",moduleName);
        params.addProperty("ModuleId",moduleId);
        params.addProperty("FunctionalityName",functionalityName);
        params.addProperty("FunctionalityId",functionalityId);
        params.addProperty("ApiTypeName",apiTypeName);
        params.addProperty("ApiTypeId",apiTypeId);
        params.addProperty("ValueSearch",valueSearch);
        params.addProperty("ConsoleTypeName",consoleTypeName);
        params.addProperty("ConsoleTypeId",consoleTypeId);
        params.addProperty("UserId",userId);
        params.addProperty("Consolidated",(consolidated != 0));
        // Both branches use the same DateString key but produce different text.
        // JSONUtils.getJsonFromDate is used when the version check passes and
        // DateUtils.convertDate_To_DD_MM_YYYY otherwise, so a receiver can get either form under
        // this key.
        if ( AppUtils.isVersion_9_10_or_higher() ) {
            params.addProperty("DateString", JSONUtils.getJsonFromDate(date));
        }
        else {
            params.addProperty("DateString", DateUtils.convertDate_To_DD_MM_YYYY(date));
        }
        return params;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public String getFunctionalityName() {
        return functionalityName;
    }

    public void setFunctionalityName(String functionalityName) {
        this.functionalityName = functionalityName;
    }

    public long getFunctionalityId() {
        return functionalityId;
    }

    public void setFunctionalityId(long functionalityId) {
        this.functionalityId = functionalityId;
    }

    public String getApiTypeName() {
        return apiTypeName;
    }

    public void setApiTypeName(String apiTypeName) {
        this.apiTypeName = apiTypeName;
    }

    public long getApiTypeId() {
        return apiTypeId;
    }

    public void setApiTypeId(long apiTypeId) {
        this.apiTypeId = apiTypeId;
    }

    public String getValueSearch() {
        return valueSearch;
    }

    public void setValueSearch(String valueSearch) {
        this.valueSearch = valueSearch;
    }

    public String getConsoleTypeName() {
        return consoleTypeName;
    }

    public void setConsoleTypeName(String consoleTypeName) {
        this.consoleTypeName = consoleTypeName;
    }

    public long getConsoleTypeId() {
        return consoleTypeId;
    }

    public void setConsoleTypeId(long consoleTypeId) {
        this.consoleTypeId = consoleTypeId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Returns the raw int, not the boolean form that toGSON sends.
     */
    public int getConsolidated() {
        return consolidated;
    }

    public void setConsolidated(int consolidated) {
        this.consolidated = consolidated;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
