/*
 * Clips every draw of the image to a rounded rectangle of the view's current size, and reports the
 * same radius through getAngleSize.
 */
package com.le.lepay.libs.ui.rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.le.lepay.common_utils.R;
import com.le.lepay.libs.ui.FocusViewUtil;
import com.le.lepay.libs.ui.RoundAngelViewInterface;

/**
 * An ImageView whose picture is clipped to rounded corners (dimen_6_7dp).
 */
public class RoundedImageView extends ImageView implements RoundAngelViewInterface {
    /**
     * The path and bounds are reused and reset on each draw, so onDraw allocates nothing.
     */
    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();
    private int mCornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getDimensionPixelSize turns the dimen into whole pixels.
        mCornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_6_7dp);
        FocusViewUtil.extractFocusAttrs(context, this, attrs);
    }

    @Override
    public int getAngleSize() {
        return mCornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mBounds, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Restoring to the saved count removes the clip, so drawing after this view's own is not
        // clipped.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
