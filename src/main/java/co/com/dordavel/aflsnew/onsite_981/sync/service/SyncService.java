/*
 * Hosts the sync adapter for the platform. onCreate builds one SyncAdapter on the application
 * context, guarded by a static lock so that concurrent service instances share it. onBind returns
 * that adapter's binder and relies on onCreate having run first.
 */
package co.com.dordavel.aflsnew.onsite_981.sync.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.sync.SyncAdapter;

public class SyncService extends Service {

    private static SyncAdapter syncAdapter;
    private static final Object syncAdapterLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        ret = syncAdapter.getSyncAdapterBinder();
        return ret;
    }

    @Override
    public void onCreate() {
        Log.d("SyncService", "onCreate");

        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }
}
