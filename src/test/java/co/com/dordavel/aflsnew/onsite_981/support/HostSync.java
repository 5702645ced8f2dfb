package co.com.dordavel.aflsnew.onsite_981.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import co.com.dordavel.aflsnew.onsite_981.account.FieldAccountAuthenticator;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.sync.service.SyncService;

import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's sync framework, which Robolectric only records: {@link #runRequested} runs the sync the app last
 * asked for (ContentResolver.requestSync) as the system does. The account's token comes from the app's
 * authenticator (AccountManagerService asks it, Robolectric's AccountManager does not), and the registered
 * SyncService's adapter is handed the request by the system, which runs it on the adapter's own thread.
 */
public final class HostSync {

    public static final String AUTHORITY = "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider";

    private HostSync() {
    }

    /** Runs the requested sync and waits until it ends (the app tells the WorkOrders observers false). */
    public static void runRequested(Account account) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle token = new FieldAccountAuthenticator(app).getAuthToken(null, account, "authTokenType", null);
        AccountManager.get(app).setAuthToken(account, "authTokenType", token.getString(AccountManager.KEY_AUTHTOKEN));
        Bundle extras = ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras;
        AtomicBoolean ended = new AtomicBoolean();
        Observer end = (orders, running) -> ended.compareAndSet(false, Boolean.FALSE.equals(running));
        WorkOrders.getInstance().addObserver(end);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            SyncService service = Robolectric.setupService(SyncService.class);
            ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")))
                    .startSync(null, AUTHORITY, account, extras);
        } finally {
            ShadowBinder.reset();
        }
        LoggedIn.until(ended::get, "the sync to end");
        WorkOrders.getInstance().deleteObserver(end);
    }
}
