/*
 * Performs the platform's account sync for the work-order data. Each sync first fetches an auth
 * token from AccountManager; when a token is available, the run is handed to a FieldSync that is
 * created on the first such sync and reused afterwards. The "sync_key" extra, which SyncServer's
 * requests set to true, becomes the force flag passed to FieldSync.run.
 */
package co.com.dordavel.aflsnew.onsite_981.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.FieldSync;

import java.io.IOException;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String LOG_TAG = "Aranda Sync Adapter";
    private final AccountManager accountManager;
    private FieldSync fieldSync;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        accountManager = AccountManager.get(context);
    }

    /**
     * Blocks on the AccountManager future, which is allowed because onPerformSync runs on the
     * adapter's own thread. Returns null when the bundle has no token or when the request is
     * cancelled or fails; a failure is only logged.
     */
    private String getAuthToken(Account account) {
        String authToken = null;
        try {
            AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, "authTokenType", null, false, null, null);
            Bundle result = future.getResult();
            if (result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            }
        } catch (OperationCanceledException | AuthenticatorException | IOException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        }
        return authToken;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.v(LOG_TAG, "Inicia sincronización para " + account.toString());

        String authToken = getAuthToken(account);
        // Missing extras and a missing key both count as a non-forced sync.
        boolean isForce = (extras != null) && extras.getBoolean("sync_key");

        if (authToken != null) {
            // The FieldSync keeps the account, provider and token from the first sync that got a
            // token.
            if (fieldSync == null)
                fieldSync = FieldSync.getInstance(account, provider, authToken);
            fieldSync.run(isForce);
        }
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        Log.d(LOG_TAG, "Sync Cancelado");

        if (fieldSync != null)
            FieldSync.setLastExecuted(null); // Pendiente revisar como hacer esto
    }
}
