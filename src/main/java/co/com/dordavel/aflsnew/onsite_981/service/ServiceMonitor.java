/*
 * Runs as a JobIntentService under fixed job id 1. Each enqueued intent, whatever its contents,
 * only shows notification 11 through AppUtils, so the intent's extras are never read.
 */
package co.com.dordavel.aflsnew.onsite_981.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

public class ServiceMonitor extends JobIntentService {

    public static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent intent){
        enqueueWork(context,ServiceMonitor.class,JOB_ID,intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        AppUtils.showNotification(11,"Monitoreando Servicios","Monitor de servicios");
    }
}
