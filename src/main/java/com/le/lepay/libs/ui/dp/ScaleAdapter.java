/*
 * Base adapter that runs ScaleCalculator over each row view it creates itself; subclasses build
 * the rows in getScaleView.
 */
package com.le.lepay.libs.ui.dp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ScaleAdapter extends BaseAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only views built when there was no convertView are scaled. A recycled view already had
		// its layout params and padding scaled in place, and scaling it again would multiply them
		// a second time.
		boolean converted = false;
		if (convertView == null) {
			converted = true;
		}
		View view = getScaleView(position, convertView, parent);
		if (converted) {
			try {
				ScaleCalculator.getInstance().scaleView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	public abstract View getScaleView(int position, View convertView, ViewGroup parent);
}
