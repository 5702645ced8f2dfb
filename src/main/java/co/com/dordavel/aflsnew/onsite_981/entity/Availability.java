/*
 * Holds one availability window for a specialist: start and end day numbers, plus start and end
 * times stored as a minute of the day. convertFrom reads the times in one of two wire formats,
 * chosen by AppUtils.isVersion_9_10_or_higher. toJSON and toGSON always turn the minutes back into
 * text through the application's shared date format. Fields are declared between the accessors
 * rather than at the top of the class.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import com.google.gson.JsonObject;

import java.util.Date;

import org.joda.time.MutableDateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class Availability implements IJSONDeserializer,IJSONSerializer {

    private static final String LOG_TAG = "AVAILABILITY";

    private static String formatMinuteOfDay(int minuteOfDay) {
        // The time starts at the epoch instant in the default time zone, and only its minute of
        // day is set. For example, 540 becomes 09:00 on that day, which is then formatted with the
        // app-wide date format.
        MutableDateTime time = new MutableDateTime(0L);
        time.setMinuteOfDay(minuteOfDay);
        return FieldServiceApplication.getDateFormat().format(time.toDate());
    }



    /**
     * @param json
     */
    @Override
    public void convertFrom(JSONObject json) {
        // A null json leaves every field unchanged.
        if (json != null)
        {
            // Any exception, such as a missing key or an unparseable hour, is only logged at debug
            // level. Fields read before the failure keep their new values, and the rest keep their
            // old ones.
            try {
                this.setId(json.getInt("Id"));
                this.setSpecialistId(json.getLong("SpecialistId"));
                this.setEndDay(json.getInt("EndDay"));
                this.setStartDay(json.getInt("StartDay"));
                if(AppUtils.isVersion_9_10_or_higher()) {
                    // In this format, a null or missing hour leaves the earlier value in place
                    // instead of failing.
                    if (!json.isNull("StartHour")) {
                        Date date = JSONUtils.getDateFromJson(json.getString("StartHour"));
                        // The minute of day is taken in the default time zone; for example, 14:30
                        // local time gives 870.
                        this.setStartHour(new MutableDateTime(date.getTime()).getMinuteOfDay());
                    }
                    if (!json.isNull("EndHour")) {
                        Date date = JSONUtils.getDateFromJson(json.getString("EndHour"));
                        this.setEndHour(new MutableDateTime(date.getTime()).getMinuteOfDay());
                    }
                }else{
                    // In this format both hours are required: a missing key or text that does not
                    // match the app date format throws, which the outer catch handles.
                    this.setStartHour(new MutableDateTime(FieldServiceApplication.getDateFormat().parse(json.getString("StartHour")).getTime()).getMinuteOfDay());
                    this.setEndHour(new MutableDateTime(FieldServiceApplication.getDateFormat().parse(json.getString("EndHour")).getTime()).getMinuteOfDay());
                }
            }catch (Exception ex){
                Log.d(LOG_TAG,"error al obtener una fecha de la disponibilidad ");
            }
        }
    }

    public long getSpecialistId() {
        return specialistId;
    }

    public void setSpecialistId(long specialistId) {
        this.specialistId = specialistId;
    }

    private int endDay;

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndDay() {
        return endDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public int getStartHour() {
        return startHour;
    }

    private int endHour;

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    private int startDay;

    private int startHour;

    private long specialistId;

    /**
     * The id is public, so it can be changed directly as well as through setId.
     */
    public long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json=new JSONObject();
        // A JSONException is only printed, and the object is returned with the keys written so
        // far.
        try {
            json.put("EndDay", endDay);
            json.put("StartDay", startDay);
            json.put("EndHour", formatMinuteOfDay(endHour));
            json.put("StartHour", formatMinuteOfDay(startHour));
            json.put("SpecialistId", this.getSpecialistId());
            json.put("Id", this.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JsonObject toGSON() {
        JsonObject json=new JsonObject();
        json.addProperty("EndDay", endDay);
        json.addProperty("StartDay", startDay);
        json.addProperty("EndHour", formatMinuteOfDay(endHour));
        json.addProperty("StartHour", formatMinuteOfDay(startHour));
        json.addProperty("SpecialistId", this.getSpecialistId());
        json.addProperty("Id", this.getId());
        return json;
    }
}
