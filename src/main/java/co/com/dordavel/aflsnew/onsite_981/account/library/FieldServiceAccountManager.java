/*
 * Declares the account operations the app relies on: listing, adding and removing
 * FieldServiceAccount entries, changing a password, and reading or writing per-account key/value
 * data.
 */
package co.com.dordavel.aflsnew.onsite_981.account.library;

import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import co.com.dordavel.aflsnew.onsite_981.account.library.model.FieldServiceAccount;

import java.util.List;

public interface FieldServiceAccountManager {

    List<FieldServiceAccount> getAccounts();

    void addAccount(FieldServiceAccount account);

    void removeAccount(FieldServiceAccount account);

    /**
     * Unlike the one-argument form, this overload takes the Activity, Bundle callback and Handler
     * of Android's asynchronous account API.
     */
    void removeAccount(FieldServiceAccount account, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler);

    void updatePassword(FieldServiceAccount account);

    void addAccountData(FieldServiceAccount account, String key, String value);

    String getAccountData(FieldServiceAccount account, String key);
}
