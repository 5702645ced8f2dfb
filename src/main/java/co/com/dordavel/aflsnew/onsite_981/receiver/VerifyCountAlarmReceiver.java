package co.com.dordavel.aflsnew.onsite_981.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Account.Accounts;
import co.com.dordavel.aflsnew.onsite_981.businessrule.PreferencesFacade;
import co.com.dordavel.aflsnew.onsite_981.log.DispatchLog;
import co.com.dordavel.aflsnew.onsite_981.log.LevelLog;
import co.com.dordavel.aflsnew.onsite_981.log.MessageLogger;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * Every 300 seconds, resets the sync counter if the last full sync is older than that window.
 * Timing mirrors SyncAlarmReceiver but is keyed on secondsSchedule.
 */
public class VerifyCountAlarmReceiver extends BroadcastReceiver {

    private long timeNextSchedule=300; // 5 minutos en segundos
    private Timer timer = new Timer();


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("VerifyCountReceiver",intent+"");
        if (Accounts.getInstance().getAccount() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Read as epoch seconds. A value of 0 or less, or one later than now (both can be left
                // by the old millisecond format), means no reset is recorded, so the elapsed
                // time is 0 and the full 300 s wait applies.
                long secondsSchedule = SharedPreferencesEditor.getInt("secondsSchedule");
                Date scheduleDate;
                if (secondsSchedule <= 0 || secondsSchedule * 1000 > System.currentTimeMillis()) {
                    scheduleDate = new Date();
                } else {
                    scheduleDate = new Date(secondsSchedule * 1000);
                }

                Seconds sec = Seconds.secondsBetween(new DateTime(scheduleDate), new DateTime(new Date().getTime()));

                if (sec.getSeconds() < timeNextSchedule) {

                    // E.g. 120 s elapsed waits 180 s (180,000 ms). timeSchedule below always comes
                    // to 300.
                    final long milis = (timeNextSchedule - sec.getSeconds()) * 1000;
                    long seconds = (timeNextSchedule - sec.getSeconds());
                    final long timeSchedule = seconds + sec.getSeconds(); //Se tiene como respaldo el tiempo que toma sincronizar en caso de que ya se hayan registrado el tiempo en memoria

                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            checkCount();
                            scheduleAlarm(context, timeSchedule * 1000);
                        }
                    };
                    timer.schedule(task, milis);

                } else {
                    checkCount();
                    scheduleAlarm(context, timeNextSchedule * 1000); // Se lleno el tiempo se respalda el siguiente tiempo a sincronizar
                }
            }else{
                checkCount();//Si no es mayor a kitkat se sincroniza normalmente la siguiente se correra de manera natural
            }
        }
    }

    public void scheduleAlarm(final Context context,long milis) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                AppUtils.setupCountAlarm(context);
            }
        };
        // Each call uses a fresh Timer, so re-arming does not depend on the receiver's own timer.
        new Timer().schedule(task, milis);
    }

    public void checkCount(){
        Date fullSyncDate;
        // An empty stored value becomes the epoch, so the elapsed time is huge and the counter is
        // reset.
        String timeFullSync = PreferencesFacade.getInstance().getPreferenceString("mobv1/workorders.svc/json/FullSync", "");
        if (!timeFullSync.isEmpty()) {
            fullSyncDate = DateUtils.getDateFromStringLocaleEs(timeFullSync);
        }else {
            fullSyncDate= new Date(0);
        }
        Seconds secondsFullSync = Seconds.secondsBetween(new DateTime(fullSyncDate), new DateTime(new Date().getTime()));
        // The comparison is strict: exactly 300 s since the full sync does not reset.
        if(secondsFullSync.getSeconds()>timeNextSchedule){
            SharedPreferencesEditor.putInt("countSync",0);

            Date dateCountReset = new Date(System.currentTimeMillis());
            Long ultima=dateCountReset.getTime();
            DispatchLog.log(LevelLog.LEVEL_INFO, MessageLogger.VERIFIELD_COUNT, VerifyCountAlarmReceiver.class.getSimpleName(), "checkCount()", new DateTime(dateCountReset.getTime()));
            // Recording the reset time restarts the 300 s window that onReceive measures.
            SharedPreferencesEditor.putInt("secondsSchedule",(int) (ultima / 1000));
        }

    }

}
