/*
 * Broadcast receiver that, once an account exists, starts LocationService if needed and schedules
 * the periodic status job; the intent's action and extras are never read, so every broadcast
 * delivered here acts the same.
 */
package co.com.dordavel.aflsnew.onsite_981.location.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Account.Accounts;
import co.com.dordavel.aflsnew.onsite_981.location.service.LocationService;
import co.com.dordavel.aflsnew.onsite_981.log.DispatchLog;
import co.com.dordavel.aflsnew.onsite_981.log.LevelLog;
import co.com.dordavel.aflsnew.onsite_981.log.MessageLogger;
import co.com.dordavel.aflsnew.onsite_981.monitor.StatusServicesJob;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import org.joda.time.DateTime;

public class ServiceStarterReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        //Se valida si ya existe una cuenta lanza servicios
        if (Accounts.getInstance().getAccount() != null) {
            runService();
        }
    }

    /**
     * The start is skipped when AppUtils reports the service already running, but the status job
     * is scheduled again on every call while an account is present.
     */
    void runService() {
        if (!AppUtils.isServiceRun(LocationService.class)) {
            // VERIFIELD_COUNT's template takes three values; here they are the service name, a
            // label and the current time.
            DispatchLog.log(LevelLog.LEVEL_INFO, MessageLogger.VERIFIELD_COUNT, LocationService.class.getSimpleName(), "runService()_Lanza_servicio", new DateTime());
            AppUtils.startService(LocationService.class);
        }

        //Se programa el servicio que verifica el estado de los servicios
        if (Accounts.getInstance().getAccount() != null) {
            StatusServicesJob.scheduleJob();
        }
    }
}
