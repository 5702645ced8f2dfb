/*
 * Immutable holder pairing an account name with its password; both are set once in the constructor
 * and only read afterwards.
 */
package co.com.dordavel.aflsnew.onsite_981.account.library.model;

public class FieldServiceAccount {

    private final String mAccountName;
    private final String mPassword;

    public FieldServiceAccount(String accountName, String password) {
        mAccountName = accountName;
        mPassword = password;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public String getPassword() {
        return mPassword;
    }
}
