/*
 * Concrete focus overlay that chooses a drawable for each FocusType and places the frame child
 * around the rect it receives. Each side of the rect is pushed outward by the frame child's own
 * padding plus an extra margin for TEXT, TAB_VIEW and ICON. bindActivity and bindViewGroup attach
 * it as a full-size child of its container.
 */
package com.le.lepay.libs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.le.lepay.common_utils.R;
import com.le.lepay.libs.ui.dp.ScaleCalculator;

public class FocusView extends AbsFocusView {

    private int mPosterResId;

    private int mNormalResId;

    /**
     * Extra outward margin per side for ICON frames, kept as a Rect of four insets, not a
     * position; TEXT and TAB_VIEW use the two fields below.
     */
    private Rect mPaddingForIcon;

    private Rect mPaddingForText;

    private Rect mPaddingForTabView;

    public FocusView(Context context) {
        super(context);
        init(context);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Must run before the padding setup but needs nothing from it; it only sets the drawable
        // ids.
        initView(context);
        Resources resource = getResources();
        ScaleCalculator scale = ScaleCalculator.getInstance();
        int dp6_7 = resource.getDimensionPixelSize(R.dimen.dimen_6_7dp);
        int dp10 = resource.getDimensionPixelSize(R.dimen.dimen_10dp);
        int dp12_7 = resource.getDimensionPixelSize(R.dimen.dimen_12_7dp);
        // Each value is a dimension resource scaled by ScaleCalculator, horizontal sides by width
        // and vertical sides by height.
        mPaddingForIcon = new Rect(scale.scaleWidth(dp10), scale.scaleHeight(dp10),
                scale.scaleWidth(dp10), scale.scaleHeight(dp10));
        mPaddingForText = new Rect(scale.scaleWidth(dp12_7), scale.scaleHeight(dp6_7),scale.scaleWidth(dp12_7), scale.scaleHeight(dp6_7));

        mPaddingForTabView = new Rect(mPaddingForText);
        // TAB_VIEW uses the TEXT margins with the bottom reduced by a further scaled dimension, so
        // its frame reaches less far below the view.
        mPaddingForTabView.bottom-=scale.scaleHeight(resource.getDimensionPixelSize(R.dimen.dimen_6_33dp));

    }

    private void initView(Context context) {
        mPosterResId= R.drawable.focus_poster_highlight_icon;
        // Both ids point to the same drawable, so POSTER and NORMAL draw identically, and TEXT,
        // TAB_VIEW and ICON differ only by padding.
        mNormalResId= R.drawable.focus_poster_highlight_icon;
    }

    @Override
    public void bindActivity(Activity aty) {
        // The activity's content frame becomes the container. addContentView then attaches the
        // overlay, and the attach rebinds the listeners through the unbind-first path.
        mContainerView = aty.findViewById(android.R.id.content);
        bindViewListener();
        aty.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void bindViewGroup(ViewGroup viewGroup) {
        // Only these two container types get matching full-size layout params below.
        if (viewGroup != null && !(viewGroup instanceof RelativeLayout)
                && !(viewGroup instanceof FrameLayout)) {
            throw new RuntimeException("containerView must be RelativeLayout or FrameLayout");
        }
        mContainerView = viewGroup;
        bindViewListener();
        // The tag marks this group as the boundary for findFocusViewOfContainer, so focus inside
        // it resolves to this overlay.
        viewGroup.setTag(TAG_FOCUS_CONTAINER);
        ViewGroup.MarginLayoutParams viewLayoutParams = null;
        if (viewGroup instanceof RelativeLayout) {
            viewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        } else if (viewGroup instanceof FrameLayout) {
            viewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }
        viewGroup.addView(this, viewLayoutParams);
    }

    protected void drawFocus(Rect rect, boolean isValid,  FocusType focustype, int angleSize,int resId) {

        // NONE, an invalid rect, or a zero or negative width or height hides the frame without
        // touching its drawable.
        if (focustype != FocusType.NONE && isValid && rect.width() > 0 && rect.height() > 0) {
            Rect paddingRect = null;
            int resourceId;
            switch (focustype) {
                case  POSTER:
                    resourceId = mPosterResId;
                    break;
                case NORMAL:
                    resourceId = mNormalResId;
                    break;
                case  TEXT: {
                    resourceId = mNormalResId;
                    paddingRect = mPaddingForText;
                }
                break;
                case TAB_VIEW:
                    resourceId = mNormalResId;
                    paddingRect = mPaddingForTabView;
                    break;
                case ICON:
                    resourceId = mNormalResId;
                    paddingRect = mPaddingForIcon;
                    break;
                case CUSTOME: {
                    resourceId = resId;
                }
                break;
                default:
                    resourceId = 0;
                    break;
            }

            // Resource 0, as with CUSTOME without a resource, removes the frame's background.
            mFocusView.setBackgroundResource(resourceId);
            if (paddingRect== null) {
                // Example: rect (100, 100, 300, 200), frame padding 10 on every side and TEXT
                // margins of 20 and 8 give (70, 82, 330, 218).
                setFocusLocation(rect.left - mFocusView.getPaddingLeft(), rect.top - mFocusView.getPaddingTop(),
                        rect.right + mFocusView.getPaddingRight(), rect.bottom + mFocusView.getPaddingBottom());
            } else {
                setFocusLocation(rect.left - mFocusView.getPaddingLeft() - paddingRect.left, rect.top - mFocusView.getPaddingTop() - paddingRect.top,
                        rect.right + mFocusView.getPaddingRight() + paddingRect.right, rect.bottom + mFocusView.getPaddingBottom() + paddingRect.bottom);
            }
            mFocusView.setVisibility(View.VISIBLE);
        } else {
            mFocusView.setVisibility(View.INVISIBLE);
        }
    }
}
