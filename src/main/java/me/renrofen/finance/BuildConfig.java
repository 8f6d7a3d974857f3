package me.renrofen.finance;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "me.acme.finance";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Xiaomi";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "2.0";
  public static final boolean FEATURE_FLAG = false;
}
