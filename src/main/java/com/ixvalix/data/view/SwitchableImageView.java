/*
 * Reveals a bitmap in ten vertical stripes as switchingPercent, the property the AniPlayer
 * animator drives, rises from 0 to 1. Below 1 it draws the bitmap on an offscreen layer and clears
 * a band at the right of each column. At 1 or above, only the normal image view drawing remains.
 */
package com.ixvalix.data.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.le.lepay.libs.ui.dp.ScaleImageView;

public class SwitchableImageView extends ScaleImageView {

	protected float switchingPercent = 0f;

	public float getSwitchingPercent() {
		return switchingPercent;
	}

	/**
	 * Each animator step lands here, switching to software rendering and redrawing with the new
	 * value.
	 */
	public void setSwitchingPercent(float switchingPercent) {
		this.switchingPercent = switchingPercent;
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		invalidate();
	}

	private Bitmap mCurrent;
	private Rect mSrc;
	private Rect mDes;
	Paint mPaint;

	public void setCurrentBitmap(Bitmap current) {
		mCurrent = current;
		mSrc = new Rect(0, 0, mCurrent.getWidth(), mCurrent.getHeight());
		mPaint = new Paint();
	}

	private static Paint CLEARING_PAINT = new Paint();
	static {
		CLEARING_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public SwitchableImageView(Context context) {
		super(context);

	}

	public SwitchableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCurrent == null) {
			return;
		}
		if (switchingPercent >= 1) {
			return;
		}

		// The destination size is taken from the first canvas drawn and kept after that.
		if (mDes == null) {
			mDes = new Rect();
			mDes.set(0, 0, canvas.getWidth(), canvas.getHeight());
		}
		int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(),
				canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(mCurrent, mSrc, mDes, mPaint);

		int totalSteps = 10;
		// Adding one lets ten columns cover the width: a 1000-pixel canvas gets 101-pixel columns,
		// which reach 1010.
		int colWidth = canvas.getWidth() / totalSteps + 1;// To avoid remainder
		if (switchingPercent < 1f) {
			// The cleared band narrows as the percent grows: at 0.25 with 101-pixel columns it is
			// 75 pixels, leaving 26 pixels visible per column.
			int currentWidth = (int) (colWidth * (1f - switchingPercent));
			for (int i = 1; i <= totalSteps; ++i) {
				canvas.drawRect(i * colWidth - currentWidth, 0, i * colWidth,
						canvas.getHeight(), CLEARING_PAINT);
			}
		}

		canvas.restoreToCount(saveCount);

	}

	void recycleBitmap(Bitmap bmp) {
		if (null != bmp) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

}
