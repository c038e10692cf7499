package eu.obdalia.colorplanet;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "eu.obdalia.colorplanet";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 625;
  public static final String VERSION_NAME = "1.9.11";
}
