/*
 * Converts pixel values designed for a 1920x1080 screen at density 2 into pixels for the current
 * display. Construction reads the display metrics into static fields shared by all instances.
 * scaleView and scaleViewGroup then rewrite layout sizes, margins, padding and minimum sizes in
 * place, and scaleTextSize serves the text widgets. Each value is first normalized to density 2,
 * then stretched by the ratio of the current to the base dimension on its axis. An axis whose size
 * ratio equals its density ratio is left untouched.
 */
package com.le.lepay.libs.ui.dp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.le.lepay.libs.ui.AppContextProvider;
import com.le.lepay.libs.ui.ReflectionUtils;

import java.lang.reflect.Field;

public class ScaleCalculator {

    /**
     * Design reference: a 1920x1080 screen at density 2.
     */
    private static final float BASE_HEIGHT = 1080f;
    private static final float BASE_WIDTH = 1920f;
    private static final float BASE_DENSITY = 2f;

    /**
     * Fallback values until getScreenSize overwrites them.
     */
    private static float mCurrentDensity = 1.5f;
    private static float mCurrentWidth = 1920f;
    private static float mCurrentHeight = 1080f;

    private static ScaleCalculator mInstance;

    private ScaleCalculator(Context context) {
        getScreenSize(context);
    }

    public static ScaleCalculator getInstance() {
        // While mInstance is null, each call constructs a new calculator, which re-reads the
        // display metrics into the shared static fields.
        if (mInstance == null) {
            return new ScaleCalculator(AppContextProvider.getApplicationContext());
        }
        return mInstance;
    }

    private final void getScreenSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        mCurrentDensity = displayMetrics.density;

        // The longer side is always taken as the width, so a portrait display is measured as if it
        // were landscape.
        if (displayMetrics.widthPixels <= displayMetrics.heightPixels) {
            mCurrentWidth = displayMetrics.heightPixels;
            mCurrentHeight = correctHeight(displayMetrics.widthPixels);
        } else {
            mCurrentWidth = displayMetrics.widthPixels;
            mCurrentHeight = correctHeight(displayMetrics.heightPixels);
        }
    }

    /**
     * Negative sizes give 0. Text scales along the axis with the smaller stretch, so it fits both
     * dimensions. For example, on 1280x720 at density 1 both ratios are 0.667, so scaleHeight
     * runs: size 30 becomes 60 at density 2, and 60*720/1080 gives 40.
     */
    public final int scaleTextSize(float size) {
        if (size < 0) {
            return 0;
        }
        if (isBaseSize()) {
            return (int) size;
        } else {
            if ((mCurrentWidth / BASE_WIDTH) >= (mCurrentHeight / BASE_HEIGHT)) {
                return scaleHeight((int) size);
            } else {
                return scaleWidth((int) size);
            }
        }
    }

    /**
     * Scales only the direct children, not the group itself and not deeper descendants.
     */
    public final void scaleViewGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        if (isBaseSize()) {
            return;
        }
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            scaleView(view);
        }
    }

    /**
     * Only positive sizes are scaled, so MATCH_PARENT, WRAP_CONTENT and zero stay as they are. The
     * params are changed in place, and padding is always handled afterwards.
     */
    public final void scaleView(View view) {
        if (view == null) {
            return;
        }
        if (isBaseSize()) {
            return;
        }

        ViewGroup.LayoutParams lps = view.getLayoutParams();
        if (lps != null) {
            int h = lps.height;
            int w = lps.width;
            if (h > 0 && !isBaseHeight()) {
                lps.height = scaleHeight(h);
            }
            if (w > 0 && !isBaseWidth()) {
                lps.width = scaleWidth(w);
            }
            if (lps instanceof ViewGroup.MarginLayoutParams) {
                scaleMargin((ViewGroup.MarginLayoutParams) lps);
            }
        }
        scalePadding(view);
    }

    /**
     * Scales the rectangle in place, horizontal edges by width and vertical edges by height;
     * negative coordinates are scaled too.
     */
    public void scaleBounds(Rect bounds) {
        if (null == bounds) {
            return;
        }
        
        if (isBaseSize()) {
            return;
        }
        
        bounds.left = scaleWidth(bounds.left);
        bounds.right = scaleWidth(bounds.right);
        bounds.top = scaleHeight(bounds.top);
        bounds.bottom = scaleHeight(bounds.bottom);
    }

    private final void scaleMargin(ViewGroup.MarginLayoutParams layoutParams) {
        if (layoutParams == null) {
            return;
        }
        if (isBaseSize()) {
            return;
        }

        // Any nonzero margin is scaled, including negative ones, whereas padding below is scaled
        // only when positive.
        if (!isBaseWidth()) {
            if (layoutParams.leftMargin != 0) {
                layoutParams.leftMargin = scaleWidth(layoutParams.leftMargin);
            }
            if (layoutParams.rightMargin != 0) {
                layoutParams.rightMargin = scaleWidth(layoutParams.rightMargin);
            }
        }

        if (!isBaseHeight()) {
            if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = scaleHeight(layoutParams.topMargin);
            }
            if (layoutParams.bottomMargin != 0) {
                layoutParams.bottomMargin = scaleHeight(layoutParams.bottomMargin);
            }
        }
    }

    /**
     * Scales the four paddings, writes them back in a single setPadding call, and also scales the
     * View minimum sizes and the TextView minimum sizes.
     */
    private final void scalePadding(View view) {
        if (view == null) {
            return;
        }

        if (isBaseSize()) {
            return;
        }

        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        if (!isBaseWidth()) {
            if (paddingLeft > 0) {
                paddingLeft = scaleWidth(paddingLeft);
            }
            if (paddingRight > 0) {
                paddingRight = scaleWidth(paddingRight);
            }
            int minWidth = getMinimumWidth(view);
            if (minWidth > 0) {
                view.setMinimumWidth(scaleWidth(minWidth));
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int minTextViewWidth = getMinWidth(textView);
                if (minTextViewWidth > 0) {
                    textView.setMinWidth(scaleWidth(minTextViewWidth));
                }
            }
        }

        if (!isBaseHeight()) {
            if (paddingBottom > 0) {
                paddingBottom = scaleHeight(paddingBottom);
            }
            if (paddingTop > 0) {
                paddingTop = scaleHeight(paddingTop);
            }

            int minHeight = getMinimumHeight(view);
            if (minHeight > 0) {
                view.setMinimumHeight(scaleHeight(minHeight));
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int minTextViewHeight = getMinHeight(textView);
                if (minTextViewHeight > 0) {
                    textView.setMinHeight(scaleHeight(minTextViewHeight));
                }
            }
        }

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    
    @SuppressLint("NewApi")
    private Integer getMinimumWidth(View view) {
        // Up to API 15 these getters are not called, and a private field is read by reflection
        // instead. If that fails, the current width is used, which is 0 before the view is laid
        // out, so no minimum is scaled in that case.
        if (isIceCreamSandwichMR1OrOld()) {
            try {
                Field minWidthField = View.class.getDeclaredField("mMinWidth");
                return (Integer)ReflectionUtils.getFieldValueSafely(minWidthField, view);
            } catch (Exception e) {
                return view.getWidth();
            }
        } else {
            return view.getMinimumWidth();
        }
    }
    
    @SuppressLint("NewApi")
    private Integer getMinimumHeight(View view) {
        if (isIceCreamSandwichMR1OrOld()) {
            try {
                Field minHeightField = View.class.getDeclaredField("mMinHeight");
                return (Integer)ReflectionUtils.getFieldValueSafely(minHeightField, view);
            } catch (Exception e) {
                return view.getHeight();
            }
        } else {
            return view.getMinimumHeight();
        }
    }
    
    @SuppressLint("NewApi")
    private Integer getMinWidth(TextView view) {
        if (isIceCreamSandwichMR1OrOld()) {
            try {
                Field minWidthField = TextView.class.getDeclaredField("mMinWidth");
                return (Integer)ReflectionUtils.getFieldValueSafely(minWidthField, view);
            } catch (Exception e) {
                return view.getWidth();
            }
        } else {
            return view.getMinWidth();
        }
    }
    
    @SuppressLint("NewApi")
    private Integer getMinHeight(TextView view) {
        if (isIceCreamSandwichMR1OrOld()) {
            try {
                // The TextView minimum height is read from the field named mMinimum, and getHeight
                // is the fallback on failure.
                Field minimumField = TextView.class.getDeclaredField("mMinimum");
                return (Integer)ReflectionUtils.getFieldValueSafely(minimumField, view);
            } catch (Exception e) {
                return view.getHeight();
            }
        } else {
            return view.getMinHeight();
        }
    }
    
    private boolean isIceCreamSandwichMR1OrOld() {
        return getAndroidSDKVersion() <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /**
     * Example: width 100 on a 1280-wide display at density 1 gives adaptDensity 200, then
     * 200*1280/1920 = 133.33, rounded to 133.
     */
    public final int scaleWidth(final int width) {
        return Math.round((adaptDensity(width) * mCurrentWidth) / BASE_WIDTH);
    }

    public final int scaleHeight(final int height) {
        return Math.round((adaptDensity(height) * mCurrentHeight) / BASE_HEIGHT);
    }

    /**
     * Converts a value to its size at density 2, adding 0.5 before truncating so that positive
     * values round half up.
     */
    private final int adaptDensity(final float size) {
        return (int) (size / mCurrentDensity * BASE_DENSITY + 0.5f);
    }

    private final boolean isBaseSize() {
        return isBaseHeight() && isBaseWidth();
    }

    /**
     * When the height ratio equals the density ratio, density normalization and stretching cancel
     * out. For example, 540 high at density 1 gives 0.5 on both sides. Exact float equality is
     * required.
     */
    private final boolean isBaseHeight() {
        return mCurrentHeight / BASE_HEIGHT == mCurrentDensity / BASE_DENSITY;
    }

    private final boolean isBaseWidth() {
        return mCurrentWidth / BASE_WIDTH == mCurrentDensity / BASE_DENSITY;
    }

    public static int getAndroidSDKVersion() {
        // Stays 0 only if reading SDK_INT throws the caught exception.
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
        }

        return version;
    }

    private final int correctHeight(int height) {
        // Any height from 672 to 720 inclusive is treated as 720; for example, 672 becomes 720.
        if (height >= 672 && height <= 720) {
            return 720;
        } else {
            return height;
        }
    }
    
}
