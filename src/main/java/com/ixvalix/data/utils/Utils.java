package com.ixvalix.data.utils;

import android.app.Application;

/**
 * Holds the application for the utilities that need a context (SPUtils, PermissionUtils).
 */
public final class Utils {
    private static Application sApplication;

    private Utils() {
    }

    public static void init(Application app) {
        sApplication = app;
    }

    public static Application getApp() {
        if (sApplication == null) {
            throw new IllegalStateException("Utils.init has not run");
        }
        return sApplication;
    }
}
