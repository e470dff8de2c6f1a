package org.fenromex;

/** Build constants that the Android Gradle plugin would generate; this Maven build keeps them here. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "org.fenromex";
    public static final int VERSION_CODE = 884;
    public static final String VERSION_NAME = "8.8.4";

    private BuildConfig() {
    }
}
