/*
 * Caches each Typeface loaded from the app's assets by path, so every path is created only once
 * per process unless two threads miss the cache together.
 */
package com.le.lepay.libs.ui;

import android.graphics.Typeface;

import java.util.concurrent.ConcurrentHashMap;

public class FontUtils {
    private static ConcurrentHashMap<String, Typeface> fonts = new ConcurrentHashMap<String, Typeface>();

    /** 
     * 获取字体 
     *  
     * @param fontPath 
     *            字体路径（位于assets下） 
     */  
    public static Typeface getFont(String fontPath) {
        if (fontPath == null) {
            return null;
        }

        Typeface typeface = fonts.get(fontPath);
        if (typeface == null) {
            // Needs AppContextProvider.init to have run, or getApplicationContext throws.
            typeface = Typeface.createFromAsset(AppContextProvider.getApplicationContext().getAssets(), fontPath);
            fonts.put(fontPath, typeface);
        }
        return typeface;
    }
}
