/*
 * Key names shared by the account code. PARAM_ACCESS_TOKEN is the user-data key that
 * FieldAccountAuthenticator reads to answer auth-token requests; the rest name other values kept
 * with an account.
 */
package co.com.dordavel.aflsnew.onsite_981.account;

public class AuthenticatorMetadata {

    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_ACCESS_TOKEN = "accessToken";
    public static final String PARAM_URL = "url";
    public static final String PARAM_AUTHENTICATION_TOKEN_TYPE = "authTokenType";
    public static final String PARAM_SPECIALIST_ID = "specialistId";
    public static final String PARAM_SPECIALIST_NAME = "specialistName";
    public static final String PARAM_SPECIALIST_FULL_NAME = "specialistFullName";
    public static final String PARAM_SPECIALIST_PHONE = "specialistPhone";
    public static final String PARAM_SPECIALIST_EMAIL = "specialistEmail";

}
