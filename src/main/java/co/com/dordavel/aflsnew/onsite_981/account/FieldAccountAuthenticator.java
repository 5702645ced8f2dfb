/*
 * The app's account authenticator, which the platform calls through the binder that
 * FieldAuthenticatorService exposes. Adding an account, or asking for a token on an account with
 * no stored password, returns an Intent that opens AddAccountActivity and carries the platform's
 * response object, so that the activity can send back the result. When a password is stored,
 * getAuthToken answers at once with the token kept in user data under PARAM_ACCESS_TOKEN.
 */
package co.com.dordavel.aflsnew.onsite_981.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import co.com.dordavel.aflsnew.onsite_981.ui.activity.AddAccountActivity;

public class FieldAccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context mContext;
    private final AccountManager mAccountManager;

    public FieldAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
        mAccountManager = AccountManager.get(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        Intent intent = new Intent(mContext, AddAccountActivity.class);
        // The response travels with the intent so that AddAccountActivity can report success or
        // failure back to the caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // A bundle holding KEY_INTENT tells AccountManager to launch this activity rather than
        // treating the call as finished.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle loginOptions)
            throws NetworkErrorException {
        Bundle bundle = new Bundle();
        String pass = mAccountManager.getPassword(account);
        // A null or empty password counts as signed out and leads to the login screen instead of a
        // token.
        if (!TextUtils.isEmpty(pass)) {
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            // The token is read from user data and is not generated here, so it may be null if
            // none was stored.
            bundle.putString(AccountManager.KEY_AUTHTOKEN,
                    mAccountManager.getUserData(account, AuthenticatorMetadata.PARAM_ACCESS_TOKEN));
        } else {
            Intent intent = new Intent(mContext, AddAccountActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle loginOptions)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        return null;
    }

}
