package co.com.dordavel.aflsnew.onsite_981;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "co.com.dordavel.aflsnew.onsite_981";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "1.13.8";

  public static final int VERSION_CODE = 109;

  public static final String BUILD_TIME = "2021-06-23 19:16";
}
