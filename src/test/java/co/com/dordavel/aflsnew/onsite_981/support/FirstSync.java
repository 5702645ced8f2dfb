package co.com.dordavel.aflsnew.onsite_981.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.os.Bundle;

import co.com.dordavel.aflsnew.onsite_981.account.Const;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.account.FieldAccountAuthenticator;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncAdapter;

import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The first FullSync, which the login requests (Accounts.setSyncSettings → ContentResolver.requestSync with
 * sync_key). The test does the sync framework's part: it takes the request the app made, gets the account's
 * token from the app's authenticator (FieldAccountAuthenticator, as the platform's AccountManager does, which
 * then keeps it), and runs the app's SyncAdapter with that request; then it waits until the app has handled
 * the server's reply (on its own thread, FullSyncResponse), which it tells the WorkOrders observers (the order
 * list's spinner) with false, and until the work that started is done ({@link LoggedIn#settle()}). Call it
 * with a screen of the app in front, as after login.
 */
public final class FirstSync {

    public static final String AUTHORITY = "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider";

    private FirstSync() {
    }

    public static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.get(app);
        Account account = accounts.getAccountsByType(Const.ACCOUNT_TYPE)[0];
        ShadowContentResolver.Status request = ShadowContentResolver.getStatus(account, AUTHORITY);
        if (request == null || request.syncRequests == 0) {
            throw new AssertionError("the app requested no sync");
        }
        Bundle token = new FieldAccountAuthenticator(app).getAuthToken(null, account, "authTokenType", null);
        accounts.setAuthToken(account, "authTokenType", token.getString(AccountManager.KEY_AUTHTOKEN));
        AtomicBoolean done = new AtomicBoolean();
        Observer spinner = (orders, busy) -> done.compareAndSet(false, Boolean.FALSE.equals(busy));
        WorkOrders.getInstance().addObserver(spinner);
        ContentProviderClient provider = app.getContentResolver().acquireContentProviderClient(AUTHORITY);
        try {
            new SyncAdapter(app, true).onPerformSync(account, request.syncExtras, AUTHORITY, provider, new SyncResult());
            LoggedIn.until(done::get, "the FullSync reply to be handled");
            LoggedIn.settle();
        } finally {
            provider.close();
            WorkOrders.getInstance().deleteObserver(spinner);
        }
    }
}
