/*
 * Periodically keeps LocationService running only while Availabilities reports availability now.
 * scheduleJob registers a periodic request under TAG, which MonitorStatusService maps back to this
 * class; each run calls checkStatus with the application context and reports success whatever it
 * found.
 */
package co.com.dordavel.aflsnew.onsite_981.monitor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Availabilities;
import co.com.dordavel.aflsnew.onsite_981.location.service.LocationService;
import co.com.dordavel.aflsnew.onsite_981.log.DispatchLog;
import co.com.dordavel.aflsnew.onsite_981.log.LevelLog;
import co.com.dordavel.aflsnew.onsite_981.log.MessageLogger;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class StatusServicesJob extends Job {

    public static final String TAG = "StatusServicesJob";
    @Override
    protected Result onRunJob(Params params) {
        checkStatus(FieldServiceApplication.getAppContext());
        return Result.SUCCESS;
    }

    public static void scheduleJob() {
        // Interval of 900000 ms (15 minutes) with a 300000 ms (5 minute) flex window, both
        // converted to milliseconds as the builder expects.
        new JobRequest.Builder(StatusServicesJob.TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(15),TimeUnit.MINUTES.toMillis(5))
                .build()
                .schedule();
    }

    private void checkStatus(Context context) {
        Log.d(TAG, "checkStatus");
        Intent serviceLocationIntent = new Intent(context, LocationService.class);

        boolean hasAvailability = Availabilities.getInstance().hasAvailabilityNow();
        // One timestamp is taken per run, so every log entry of a run carries the same time.
        Date now = new Date(System.currentTimeMillis());
        DispatchLog.log(LevelLog.LEVEL_INFO,MessageLogger.VERIFIELD_COUNT, TAG, "onRunJob()", new DateTime(now.getTime()));
        if (hasAvailability) { //tiene disponibilidad
            DispatchLog.log(LevelLog.LEVEL_INFO,MessageLogger.VERIFIELD_COUNT, TAG, "tiene_disponibilidad", new DateTime(now.getTime()));
            // Starts the service only when it is not already running, so repeated runs while
            // available do not start it again.
            if(!AppUtils.isServiceRun(LocationService.class)) {
                DispatchLog.log(LevelLog.LEVEL_INFO,MessageLogger.VERIFIELD_COUNT, TAG, "no_corriendo_servicio", new DateTime(now.getTime()));

                AppUtils.startService(LocationService.class);
            }
        } else {
            // Stops the service only if it is running; when unavailable and already stopped, the
            // run writes only the first log entry.
            if(AppUtils.isServiceRun(LocationService.class)) {
                DispatchLog.log(LevelLog.LEVEL_INFO,MessageLogger.VERIFIELD_COUNT, TAG, "NOTRABAJA_NODISPONIBLE", new DateTime(now.getTime()));
                context.stopService(serviceLocationIntent);
            }
        }
    }

}
