package au.com.fenratro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "au.com.fenratro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fenratro";
  public static final int VERSION_CODE = 481;
  public static final String VERSION_NAME = "1.4.3";
}
