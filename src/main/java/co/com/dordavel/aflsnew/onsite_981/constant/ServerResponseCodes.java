package co.com.dordavel.aflsnew.onsite_981.constant;

/**
 * SUCCESS reuses the HTTP value 200, while the login codes are their own numbers; 200001 is
 * unrelated to 200.
 */
public class ServerResponseCodes {
    //Correspond to HTTP States
    public static final int SUCCESS = 200;//correct sync
    public static final int UNKNOWN = 0;
    //Correspond to login
    public static final int INCORRECT_USER_PASSWORD = 102; /*The password is incorrect*/
    public static final int UNNAMED_USER = 103; /*No name configured for the user*/
    public static final int INACTIVE_USER = 101; /*User desactive*/
    public static final int INCORRECT_USER_PASSWORD_UPDATE = 200001;
    /**
     * INCORRECT_TENANT is 1, one above UNKNOWN at 0, so the two must not be swapped.
     */
    public static final int INCORRECT_TENANT = 1; /*Incorrect tenant*/
    public static final int TENANT_INACTIVE = 700; /*tenant desactive*/
}
