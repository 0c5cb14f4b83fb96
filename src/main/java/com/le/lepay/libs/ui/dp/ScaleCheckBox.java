/*
 * CheckBox that only applies focus attributes from XML through FocusViewUtil; it offers no
 * code-only constructor and does no size scaling of its own.
 */
package com.le.lepay.libs.ui.dp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.le.lepay.libs.ui.FocusViewUtil;

/**
 * 适配缩放的CheckBox
 */
public class ScaleCheckBox extends CheckBox {

    public ScaleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        FocusViewUtil.extractFocusAttrs(context, this, attrs);
    }

    public ScaleCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FocusViewUtil.extractFocusAttrs(context, this, attrs);
    }
}
