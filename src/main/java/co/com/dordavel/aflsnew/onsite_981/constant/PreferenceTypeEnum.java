/*
 * Integer codes 1 to 4 naming the value type of a preference.
 */
package co.com.dordavel.aflsnew.onsite_981.constant;

public class PreferenceTypeEnum {
    public static final int INT = 1;
    public static final int LONG = 2;
    public static final int STRING = 3;
    public static final int BOOLEAN = 4;
    
}
