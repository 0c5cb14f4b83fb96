package com.ixvalix.data.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's axes, read once at start-up: its width and height in pixels and its density.
 */
public final class Axis {
    private static DisplayMetrics sMetrics;

    private Axis() {
    }

    public static void init(Context context) {
        sMetrics = context.getResources().getDisplayMetrics();
    }
}
