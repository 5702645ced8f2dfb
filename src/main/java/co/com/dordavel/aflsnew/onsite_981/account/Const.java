/*
 * The account type and auth-token type strings that the account code uses to find this app's
 * accounts.
 */
package co.com.dordavel.aflsnew.onsite_981.account;

public class Const {
    public static final String ACCOUNT_TYPE = "co.com.dordavel.authentication.account";
    public static final String AUTHTOKEN_TYPE = "com.dordavel.authentication.token";

}
