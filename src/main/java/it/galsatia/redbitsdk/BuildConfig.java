package it.galsatia.redbitsdk;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "it.galsatia.redbitsdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "jllmna";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
}
