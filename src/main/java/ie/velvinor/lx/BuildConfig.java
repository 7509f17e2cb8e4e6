package ie.velvinor.lx;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String FLAVOR = "sampleclient";
  public static final String PACKAGE_NAME = "sampleclient.app";
  public static final String BUILD_TYPE = "sampleclientProd";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "4.0.2";
}
