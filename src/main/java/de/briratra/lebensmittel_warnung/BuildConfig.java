package de.briratra.lebensmittel_warnung;

/**
 * The fields that an Android build generates.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.briratra.lebensmittel_warnung";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4114;
  public static final String VERSION_NAME = "10.0.2.4114";
}
