package com.beldavik.suoxing.client;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.beldavik.suoxing.client";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 304;
    public static final String VERSION_NAME = "3.0.4";
    public static final String ENVIRONMENT = "online";
}
