/*
 * Checks runtime permissions against the application that Utils holds, so Utils.init must run
 * first or getApp throws.
 */
package com.ixvalix.data.utils;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * True when the app holds every one of the permissions.
     */
    public static boolean isGranted(String... permissions) {
        // With no permissions given the answer is true. The first denied permission returns false
        // at once.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Utils.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
