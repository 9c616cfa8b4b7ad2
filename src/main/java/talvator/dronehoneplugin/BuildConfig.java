package talvator.dronehoneplugin;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.galdetix.app.civ";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "civ";

  public static final int VERSION_CODE = 1781182002;

  public static final String VERSION_NAME = "3.3 (72fd7dd8) - [5.8.0]";

  public static final String PACKAGE_NAME = "com.galdetix.android.dronehone.plugin";
}
