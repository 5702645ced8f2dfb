/*
 * Links a survey to a service through three integer ids and converts them to and from JSON. toJSON
 * and toGSON write the keys "Id", "Surveyid" and "Serviceid", and convertFrom reads those same
 * keys, so this class's output can be fed back into it.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Surveyservice implements IJSONSerializer, IJSONDeserializer {

    private int id;
    private int surveyid;
    private int serviceid;

    public Surveyservice() {
        super();
    }

    public Surveyservice(int id, int surveyid, int serviceid) {
        super();
        this.id = id;
        this.surveyid = surveyid;
        this.serviceid = serviceid;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the surveyid
     */
    public int getSurveyid() {
        return surveyid;
    }

    /**
     * @param surveyid the surveyid to set
     */
    public void setSurveyid(int surveyid) {
        this.surveyid = surveyid;
    }

    /**
     * @return the serviceid
     */
    public int getServiceid() {
        return serviceid;
    }

    /**
     * @param serviceid the serviceid to set
     */
    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Id", getId());
        // The key casing is "Surveyid", unlike the "SurveyId" used by Surveyquestion.
        json.put("Surveyid", getSurveyid());
        json.put("Serviceid", getServiceid());
        return json;
    }

    @Override
    public JsonObject toGSON() {
        JsonObject json = new JsonObject();
        json.addProperty("Id", getId());
        json.addProperty("Surveyid", getSurveyid());
        json.addProperty("Serviceid", getServiceid());

        return json;
    }

    /**
     * getInt throws on a missing or non-numeric key, and the catch only prints it. If "Serviceid"
     * is missing, id and surveyid are updated and serviceid keeps its previous value.
     */
    @Override
    public void convertFrom(JSONObject jsonObject) {
        try {
            setId(jsonObject.getInt("Id"));
            setSurveyid(jsonObject.getInt("Surveyid"));
            setServiceid(jsonObject.getInt("Serviceid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "Surveyservice [, id=" + id + ", surveyid=" + surveyid + ", serviceid=" + serviceid
                + "]";
    }

}
