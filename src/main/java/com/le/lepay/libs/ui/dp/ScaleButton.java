/*
 * Button that passes every text size through ScaleCalculator, treating the size as pixels. When
 * built from XML it also applies focus attributes and an optional font name read from the letvFont
 * styleable.
 */
package com.le.lepay.libs.ui.dp;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.le.lepay.common_utils.R;
import com.le.lepay.libs.ui.FocusViewUtil;
import com.le.lepay.libs.ui.FontUtils;

public class ScaleButton extends Button {

    public ScaleButton(Context context) {
        super(context);
        // getTextSize returns pixels, so this re-applies the size already set through the scaling
        // override once during construction.
        setTextSize(getTextSize());
        init(context, null);
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(getTextSize());
        init(context, attrs);
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextSize(getTextSize());
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Code-only construction has no attributes, so no focus or font settings are read.
        if (attrs != null) {
            FocusViewUtil.extractFocusAttrs(context, this, attrs);
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.letvFont);
            String fontName = ta.getString(R.styleable.letvFont_letvFontName);
            // The TypedArray is recycled before the font is applied, because only the extracted
            // string is needed.
            ta.recycle();
            if (!TextUtils.isEmpty(fontName)) {
                setFont(fontName);
            }
        }
    }

    /**
     * A null or empty name resets the typeface to null, the default.
     */
    public void setFont(String fontName) {
        if (!TextUtils.isEmpty(fontName)) {
            setTypeface(FontUtils.getFont(fontName));
        } else {
            setTypeface(null);
        }
    }

    /**
     * Sizes passed without a unit are treated as pixels, not the scaled-pixel unit TextView uses
     * by default.
     */
    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Each call scales the value it receives, so passing getTextSize() back in scales an
        // already scaled size again. scaleTextSize returns an int, which truncates fractional
        // sizes. If scaling throws, the unscaled size is applied.
        try {
            size = ScaleCalculator.getInstance().scaleTextSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setTextSize(unit, size);
    }
}
