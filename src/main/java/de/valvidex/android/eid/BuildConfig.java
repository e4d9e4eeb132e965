package de.valvidex.android.eid;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "de.valvidex.android.eid";
    public static final String BUILD_TYPE = "release";

    public static final String CURRENT_VERSION = "2.5.1.1";
    public static final boolean IN_DEBUG_MODE = false;
}
