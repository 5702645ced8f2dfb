/*
 * Static entry point for account data that hands each call to the Accounts singleton from
 * Accounts.getInstance(), so every caller shares one account state. Apart from building the
 * platform account, the methods add no logic of their own.
 */
package co.com.dordavel.aflsnew.onsite_981.facade.account;

import co.com.dordavel.aflsnew.onsite_981.account.library.model.FieldServiceAccount;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Account.Accounts;
import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.util.ObjectUtils;

import java.io.IOException;

import org.json.JSONException;

public final class AccountsFacade {

    /**
     * The private constructor stops instantiation, so only the static methods are used.
     */
    private AccountsFacade() {
    }

    /**
     * Permite obtener dato de la cuenta.
     *
     * @param key a buscar.
     * @return el dato de la cuenta.
     */
    public static String getAccountData(String key) {
        return Accounts.getInstance().getAccountData(key);
    }

    public static Account getUserAccount() {
        return Accounts.getInstance().getUserAccount();
    }

    /**
     * Obtiene el tipo de autenticacion de la aplicacion.
     *
     * @return el tipo de autenticacion.
     */
    public static String geAuthType() {
        // Reads the value stored under the "authTokenType" key, using the same lookup as
        // getAccountData.
        return Accounts.getInstance().getAccountData("authTokenType");
    }

    public static android.accounts.Account getAndroidAccount() {
        // Each link of the chain is checked before use, so a missing singleton, account or account
        // name gives null instead of an exception.
        if (!ObjectUtils.isNull(Accounts.getInstance())
                && !ObjectUtils.isNull(Accounts.getInstance().getAccount())
                && !ObjectUtils.isNull(Accounts.getInstance().getAccount().getAccountName())) {
            // Builds a platform account from the stored account name and a fixed account type
            // string.
            return new android.accounts.Account(
                    Accounts.getInstance().getAccount().getAccountName(),
                    "co.com.dordavel.authentication.account");
        } else {
            return null;
        }
    }

    public static FieldServiceAccount getAccount() {
        return Accounts.getInstance().getAccount();
    }

    public static Account validate(String user, String password, String tokenType, String serverUrl)
            throws ServerException, IOException, JSONException {
        // Server, I/O and JSON failures from the singleton pass unchanged to the caller.
        return Accounts.getInstance().validate(user, password, tokenType, serverUrl);
    }

}
