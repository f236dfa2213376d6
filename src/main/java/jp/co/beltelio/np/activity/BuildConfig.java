package jp.co.beltelio.np.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.co.beltelio.np.activity";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "2.2.0";
    public static final String ENVIRONMENT_API = "api.printing.ne.jp";
    public static final String ENVIRONMENT_WEB = "www.printing.ne.jp";
}
