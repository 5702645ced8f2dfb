package co.com.dordavel.aflsnew.onsite_981.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Account.Accounts;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Availabilities;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * Runs a server sync about every 1800 seconds (30 minutes), timing the next run itself from the
 * stored last-sync time.
 */
public class SyncAlarmReceiver extends BroadcastReceiver {

    private Timer timer = new Timer();

    // isRunning outlives the process but its timers do not, so it is cleared once per process.
    private static boolean runningFlagCleared = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Accounts.getInstance().getAccount() != null) {
            Log.d("SyncAlarmReceiver","onReceive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                if (!runningFlagCleared) {
                    SharedPreferencesEditor.putBoolean("isRunning", false);
                    runningFlagCleared = true;
                }
                // The stored value is in seconds and is passed to Date as milliseconds. A value of 0
                // or less (none recorded, or a negative value left by the old millisecond format)
                // means no sync is recorded, so the elapsed time is 0 and the full 30-minute wait applies.
                long secondsSync = SharedPreferencesEditor.getInt("secondsSync");
                Date syncDate;
                if (secondsSync <= 0) {
                    syncDate = new Date();
                }else{
                    syncDate = new Date(secondsSync * 1000L);
                }

                Seconds sec = Seconds.secondsBetween(new DateTime(syncDate), new DateTime(new Date().getTime()));

                if (sec.getSeconds() >= 0 && sec.getSeconds()<1800) {

                    // Waits out the rest of the window, e.g. 600 s since the last sync leaves 1200
                    // s, i.e. 1,200,000 ms.
                    final long milis = (1800L - sec.getSeconds()) * 1000L;
                    long seconds = (1800L - sec.getSeconds());
                    // The remaining seconds plus the elapsed seconds always sum to 1800, so the
                    // follow-up alarm is armed 30 minutes after this run.
                    final long timeSync = seconds+sec.getSeconds(); //Se tiene como respaldo el tiempo que toma sincronizar en caso de que ya se hayan registrado el tiempo en memoria

                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            sync();
                            scheduleAlarm(context, timeSync * 1000);
                            SharedPreferencesEditor.putBoolean("isRunning", false);
                        }
                    };
                    // isRunning keeps repeated broadcasts inside the window from stacking more
                    // pending timers. The task and scheduleAlarm clear it.
                    if (!SharedPreferencesEditor.getBoolean("isRunning")) {
                        timer.schedule(task, milis);
                        SharedPreferencesEditor.putBoolean("isRunning", true);
                    }
                }else {
                    // The window has already passed, so sync now and re-arm after 1,800,000 ms.
                    sync();
                    SharedPreferencesEditor.putBoolean("isRunning",true);
                    scheduleAlarm(context,1800000); // Se lleno el tiempo se respalda el siguiente tiempo a sincronizar
                }
            }else{
                sync();//Si no es mayor a kitkat se sincroniza normalmente la siguiente se correra de manera natural
            }
        }
    }

    /**
     * Método para correr la sincronización
     */
    public void sync(){
        // Sync runs only while an availability is active now. Any failure is logged and swallowed,
        // and the timestamp is saved only after a successful sync.
        if (Availabilities.getInstance().hasAvailabilityNow()) {
            try {
                SyncServer syncServer = new SyncServer();
                syncServer.sync();
                SharedPreferencesEditor.putInt("secondsSync",(int) (System.currentTimeMillis() / 1000L));
            }catch (Exception exception){
                Log.d("ExceptionSync",String.valueOf(exception));
            }

        }else{
            Log.d("SyncAlarmReceiver","Sindisponibilidad");
        }
    }


    /**
     * Método para calendarizar de nuevo la alarma de sincronización pasado el tiempo
     * @param context Contexto de Implementación
     * @param milis Tiempo a calendarizar
     */
    public void scheduleAlarm(final Context context,long milis) {
        // After the delay, re-arms the system alarm and clears isRunning so the next broadcast may
        // schedule again.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                AppUtils.setupSyncAlarm(context);
                SharedPreferencesEditor.putBoolean("isRunning",false);
            }
        };
        new Timer().schedule(task, milis);
    }
}
