package drarotro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.drarotro.android";
    public static final String BUILD_TYPE = "release";
    public static final String ROUTE_BASE = "https://server.example/";
    public static final Boolean DEBUG_MODE = false;
    public static final int VERSION_CODE = 2240;
    public static final String VERSION_NAME = "2.2.4.0";
    public static final boolean DEBUG = false;
}
