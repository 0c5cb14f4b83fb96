/*
 * EditText that scales each text size through ScaleCalculator, treating sizes as pixels, and
 * applies focus attributes when it is inflated from XML.
 */
package com.le.lepay.libs.ui.dp;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.le.lepay.libs.ui.FocusViewUtil;

public class ScaleEditText extends EditText {

    public ScaleEditText(Context context) {
        super(context);
        setTextSize(getTextSize());
    }

    public ScaleEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FocusViewUtil.extractFocusAttrs(context, this, attrs);
        // Re-applies the pixel size from getTextSize so that it is scaled once during
        // construction.
        setTextSize(getTextSize());
    }

    public ScaleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FocusViewUtil.extractFocusAttrs(context, this, attrs);
        setTextSize(getTextSize());
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Each call scales again, so feeding getTextSize() back in compounds the scaling. Any
        // failure falls back to the unscaled size.
        try {
            size = ScaleCalculator.getInstance().scaleTextSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setTextSize(unit, size);
    }
    
}
