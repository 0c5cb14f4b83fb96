/*
 * ListView that applies focus attributes through FocusViewUtil when built with XML attributes; it
 * does no scaling itself.
 */
package com.le.lepay.libs.ui.dp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.le.lepay.libs.ui.FocusViewUtil;

public class ScaleListView extends ListView {

	public ScaleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FocusViewUtil.extractFocusAttrs(context, this, attrs);
	}

	public ScaleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FocusViewUtil.extractFocusAttrs(context, this, attrs);
	}

	public ScaleListView(Context context) {
		super(context);
	}

}
