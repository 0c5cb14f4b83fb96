/*
 * Holds one process-wide Context in a static field. init must run before getApplicationContext; a
 * null argument throws, and once a context is stored, later init calls leave it unchanged.
 */
package com.le.lepay.libs.ui;

import android.content.Context;

/**
 * 全局持有Application context
 * 先调用{@link AppContextProvider#init}, 然后在应用内其他地方调用方法{@link AppContextProvider#getApplicationContext()}
 */
public final class AppContextProvider {
    private static Context sContext;

    private AppContextProvider() {

    }
    /**
     * 初始化全局context,只有第一次调用生效
     * @param context 上下文
     */
    public static void init(final Context context) {
        if (context == null) {
            throw new NullPointerException("Can not use null initialized application context");
        }

        if (sContext == null) {
            sContext = context;
        }
    }

    /**
     * 获取全局context,未初始化时抛出异常
     */
    public static Context getApplicationContext() {
        if (sContext == null) {
            throw new NullPointerException("Global application uninitialized");
        }
        return sContext;
    }
}
