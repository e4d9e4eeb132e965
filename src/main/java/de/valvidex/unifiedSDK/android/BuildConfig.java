package de.valvidex.unifiedSDK.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "de.valvidex.unifiedSDK.android";
  public static final String BUILD_TYPE = "release";
  public static final boolean IN_DEBUG_MODE = false;
  public static final String CURRENT_VERSION = "1.0.1";
}
