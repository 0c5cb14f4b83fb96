/*
 * RelativeLayout that reads focus attributes from XML, scales its direct children after inflation,
 * and draws with bitmap filtering turned on.
 */
package com.le.lepay.libs.ui.dp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.le.lepay.libs.ui.FocusViewUtil;

/**
 * 适配缩放的RelativeLayout
 */
public class ScaleRelativeLayout extends RelativeLayout {

    /**
     * Adds FILTER_BITMAP_FLAG to every paint used on the canvas, which smooths bitmaps drawn at a
     * scaled size.
     */
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

    public ScaleRelativeLayout(Context context) {
        super(context);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        FocusViewUtil.extractFocusAttrs(context, this, attrs);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FocusViewUtil.extractFocusAttrs(context, this, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter must be set before super.onDraw so that this layout's own drawing uses it. A
        // ViewGroup skips onDraw unless it has a background or has been set to draw.
        canvas.setDrawFilter(mDrawFilter);
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            // Scales direct children once their XML layout params exist; any failure is printed
            // and leaves them unscaled.
            ScaleCalculator.getInstance().scaleViewGroup(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
