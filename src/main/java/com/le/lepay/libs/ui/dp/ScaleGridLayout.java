/*
 * GridLayout that reads focus attributes from XML and, once inflation finishes, scales its direct
 * children.
 */
package com.le.lepay.libs.ui.dp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

import com.le.lepay.libs.ui.FocusViewUtil;

/**
 * 适配缩放的GridLayout
 */
public class ScaleGridLayout extends GridLayout {

    public ScaleGridLayout(Context context) {
        super(context);
    }

    public ScaleGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        FocusViewUtil.extractFocusAttrs(context, this, attrs);
    }

    public ScaleGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FocusViewUtil.extractFocusAttrs(context, this, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation so the children's XML layout params exist before they are scaled.
        // Failures are swallowed silently, which leaves the children unscaled.
        try {
            ScaleCalculator.getInstance().scaleViewGroup(this);
        } catch (Exception e) {
        }
    }

}
