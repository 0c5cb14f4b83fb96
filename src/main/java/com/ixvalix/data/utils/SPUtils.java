/*
 * Lazily creates one shared wrapper around the "spUtils" preferences of the application that Utils
 * holds, so Utils.init must run before the first getInstance.
 */
package com.ixvalix.data.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences (file "spUtils").
 */
public final class SPUtils {
    private static SPUtils sInstance;
    private final SharedPreferences mPreferences;

    private SPUtils() {
        mPreferences = Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SPUtils();
        }
        return sInstance;
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void put(String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        mPreferences.edit().putString(key, value).apply();
    }
}
