/*
 * Process-wide holder of a Context that builds the common-header interceptor builder and a cookie
 * jar for the HTTP client. init must be called before getInstance, which throws
 * IllegalStateException otherwise.
 */
package com.ixvalix.data.http;

import android.content.Context;

import com.beldavik.suoxing.client.BuildConfig;

import com.ixvalix.data.http.persistentcookiejar.ClearableCookieJar;
import com.ixvalix.data.http.persistentcookiejar.PersistentCookieJar;
import com.ixvalix.data.http.persistentcookiejar.cache.SetCookieCache;
import com.ixvalix.data.http.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

/**
 * 动态添加接口公共参数
 */

public class CommParamsInterceptorUtil {
    private Context mContext;
    private static CommParamsInterceptorUtil instance;

    /**
     * Package-private, so code outside this package goes through init.
     */
    CommParamsInterceptorUtil(Context context) {
        mContext = context;
    }

    /**
     * Double-checked creation: only the first call's Context is kept, and later calls do nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (CommParamsInterceptorUtil.class) {
                if (instance == null) {
                    instance = new CommParamsInterceptorUtil(context);
                }
            }
        }
    }

    public static CommParamsInterceptorUtil getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must be init CommParamsInterceptorUtil first");
        }
        return instance;
    }

    /**
     * Each call returns a new, unbuilt builder; the caller calls build().
     */
    public CommParamsInterceptor.Builder create() {
        // Common params are configured as headers. The version code and ver both carry the
        // build's version code.
        return new CommParamsInterceptor.Builder()
                .type(CommParamsInterceptor.Builder.Type.HEADER)
                .params("app-version-code", String.valueOf(BuildConfig.VERSION_CODE))
                .params("app-version-name", BuildConfig.VERSION_NAME)
                .params("Content-Type", "application/x-www-form-urlencoded")
                .params("ver", String.valueOf(BuildConfig.VERSION_CODE))
                .params("device-type", "1");
    }

    public ClearableCookieJar getCookieJar() {
        // Each call makes a new jar with its own in-memory cache, backed by a SharedPreferences
        // persistor on the stored Context.
        return new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(mContext));
    }
}
