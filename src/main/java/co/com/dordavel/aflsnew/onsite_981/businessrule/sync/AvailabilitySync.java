/*
 * Replaces the stored availabilities with the ones parsed from a server JSON array, or clears them
 * on request.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.sync;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Availabilities;
import co.com.dordavel.aflsnew.onsite_981.entity.Availability;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilitySync {


    /**
     * Each outer element must hold an "Availabilities" array. A missing one throws JSONException
     * before anything is deleted, while a bad inner item is only logged and skipped.
     */
    public void syncAvailabilities(JSONArray availabilityJSONArray) throws JSONException {

        ArrayList<Availability> allAvailabilities = new ArrayList<>();

        for (int i = 0; i < availabilityJSONArray.length(); i++) {

            JSONObject availabilitiesJSONObject = availabilityJSONArray.getJSONObject(i);
            JSONArray singleAvailabilitesJSONArray = availabilitiesJSONObject.getJSONArray("Availabilities");

            for (int j = 0; j < singleAvailabilitesJSONArray.length(); j++) {
                try {
                    JSONObject availabilityJSONObject = singleAvailabilitesJSONArray.getJSONObject(j);
                    Availability availability = new Availability();
                    availability.convertFrom(availabilityJSONObject);
                    allAvailabilities.add(availability);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // When nothing was parsed, for example an empty array or every item failing, the stored
        // availabilities are left as they were.
        if (allAvailabilities.size() > 0) {
            //Discards previous availabilities and saves the new
            Availabilities.getInstance().deleteAll();
            for (Availability availability : allAvailabilities) {
                Availabilities.getInstance().add(availability);
            }
        }
    }

    /**
     * Clears the store whatever it holds, without parsing anything.
     */
    public void removeAvailabilities() {
        Availabilities.getInstance().deleteAll();
    }
}
