/*
 * Integer codes 1 to 5 picking a user-data item: name, email, full name, phone or URL.
 */
package co.com.dordavel.aflsnew.onsite_981.constant;

public class UserDataEnum {

    public static final int NAME = 1;
    public static final int EMAIL = 2;
    public static final int FULLNAME = 3;
    public static final int PHONE = 4;
    public static final int URL = 5;
}
