/*
 * Bound service that hands the platform the binder of one FieldAccountAuthenticator created in
 * onCreate.
 */
package co.com.dordavel.aflsnew.onsite_981.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FieldAuthenticatorService extends Service {
    private FieldAccountAuthenticator mFieldAccountAuthenticator;
    @Override
    public void onCreate() {
        super.onCreate();
        mFieldAccountAuthenticator = new FieldAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so the authenticator already exists here.
        return mFieldAccountAuthenticator.getIBinder();
    }
}
