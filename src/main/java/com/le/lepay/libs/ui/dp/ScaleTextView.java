/*
 * Sends every text size, the inflated one included, through ScaleCalculator before TextView
 * applies it. It sets a typeface by name when the letvFontName attribute is given.
 */
package com.le.lepay.libs.ui.dp;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.le.lepay.common_utils.R;
import com.le.lepay.libs.ui.FocusViewUtil;
import com.le.lepay.libs.ui.FontUtils;

/**
 * TextView whose text size always passes through ScaleCalculator, as ScaleButton's does. Its font
 * can come from the letvFontName attribute.
 */
public class ScaleTextView extends TextView {

    public ScaleTextView(Context context) {
        super(context);
        setTextSize(getTextSize());
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTextSize is already in pixels, so it goes through the one-argument override, which
        // uses COMPLEX_UNIT_PX, to rescale the inflated size.
        setTextSize(getTextSize());
        if (attrs != null) {
            FocusViewUtil.extractFocusAttrs(context, this, attrs);
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.letvFont);
            String fontName = ta.getString(R.styleable.letvFont_letvFontName);
            ta.recycle();
            if (!TextUtils.isEmpty(fontName)) {
                setTypeface(FontUtils.getFont(fontName));
            }
        }
    }

    @Override
    public void setTextSize(float size) {
        // TextView treats this value as sp, but here the size is taken as pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        try {
            size = ScaleCalculator.getInstance().scaleTextSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setTextSize(unit, size);
    }
}
