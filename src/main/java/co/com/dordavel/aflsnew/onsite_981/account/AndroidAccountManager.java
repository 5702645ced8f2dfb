/*
 * Puts the FieldServiceAccountManager interface on the platform AccountManager, working only on
 * accounts of Const.ACCOUNT_TYPE. Callers pass FieldServiceAccount values, and every method except
 * getAccounts and updatePassword rebuilds a platform Account from the account name and that type.
 * Passwords live in the account's password slot, and extra values go in its user-data map.
 */
package co.com.dordavel.aflsnew.onsite_981.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;
import co.com.dordavel.aflsnew.onsite_981.account.library.model.FieldServiceAccount;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AndroidAccountManager implements FieldServiceAccountManager {

    private final AccountManager mAccountManager;

    public AndroidAccountManager(final AccountManager accountManager) {
        // Fails fast at construction, so no later call has to check for null.
        Objects.requireNonNull(accountManager);
        mAccountManager = accountManager;
    }

    @Override
    public List<FieldServiceAccount> getAccounts() {
        // Lists only this app's account type; each name is paired with its stored password, so an
        // account with no password gives a null password.
        Account[] accounts = mAccountManager.getAccountsByType(Const.ACCOUNT_TYPE);
        List<FieldServiceAccount> accountsCollection = new ArrayList<>(accounts.length);
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            String accountPassword = mAccountManager.getPassword(account);
            accountsCollection.add(new FieldServiceAccount(account.name, accountPassword));
        }

        return accountsCollection;
    }

    @Override
    public void addAccount(FieldServiceAccount fieldServiceAccount) {
        final Account dstAccount = new Account(fieldServiceAccount.getAccountName(), Const.ACCOUNT_TYPE);
        // Passing null user data creates the account without extras; addAccountData adds them
        // afterwards.
        mAccountManager.addAccountExplicitly(dstAccount, fieldServiceAccount.getPassword(), null);
    }

    @Override
    public void addAccountData(FieldServiceAccount fieldServiceAccount, String dataName, String dataValue) {
        final Account dstAccount = new Account(fieldServiceAccount.getAccountName(), Const.ACCOUNT_TYPE);
        // The Account is rebuilt from the name, so this writes to the stored account with the same
        // name and type.
        mAccountManager.setUserData(dstAccount, dataName , dataValue);
    }

    @Override
    public String getAccountData(FieldServiceAccount fieldServiceAccount, String dataName) {
        final Account dstAccount = new Account(fieldServiceAccount.getAccountName(), Const.ACCOUNT_TYPE);
        return mAccountManager.getUserData(dstAccount, dataName);
    }

    @Override
    public void removeAccount(FieldServiceAccount fieldServiceAccount) {
        try {
            Account dstAccount = new Account(fieldServiceAccount.getAccountName(), Const.ACCOUNT_TYPE);
            // API 22 added removeAccountExplicitly; older versions use the asynchronous
            // removeAccount with no callback, so that branch does not wait for the result.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                mAccountManager.removeAccount(dstAccount, null, null);
            } else {
                mAccountManager.removeAccountExplicitly(dstAccount);
            }
        } catch (NullPointerException e) {
            // Exceptions are logged and swallowed, so callers get no sign that removal failed.
            Log.e("NullPointerException", e.getLocalizedMessage());
        } catch (Exception e) {
            Log.e("Exception", e.getLocalizedMessage());
        }
    }

    @Override
    public void removeAccount(FieldServiceAccount fieldServiceAccount, Activity activity,
                              AccountManagerCallback<Bundle> callback, Handler handler) {
        // The removal itself is handed to AppUtils along with the caller's activity, callback and
        // handler.
        AppUtils.removeAccount(new Account(fieldServiceAccount.getAccountName(), Const.ACCOUNT_TYPE),
                activity, callback, handler);
    }

    @Override
    public void updatePassword(FieldServiceAccount fieldServiceAccount) {
        Account account;
        Account[] accounts = mAccountManager.getAccountsByType(Const.ACCOUNT_TYPE);
        // Scans the accounts and sets the password on the first name match, compared null-safely;
        // when no name matches, nothing changes.
        for (int i = 0; i < accounts.length; i++) {
            account = accounts[i];
            if (TextUtils.equals(account.name, fieldServiceAccount.getAccountName())) {
                mAccountManager.setPassword(account, fieldServiceAccount.getPassword());
                return;
            }
        }
    }
}
