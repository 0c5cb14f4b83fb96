/*
 * Draws a focus frame over whichever view has focus inside a container, as a full-size overlay
 * that holds one frame child. The subclass's bindActivity or bindViewGroup must set mContainerView
 * before bindViewListener can register focus-change and layout listeners on that container's
 * ViewTreeObserver; attaching to a window registers them and detaching removes them.
 * onGlobalFocusChanged picks the target view and keeps it only weakly, then updateFocus sends it
 * through collectDataAndDraw(View). That method measures, corrects and insets the view's global
 * rect and resolves its FocusType. collectDataAndDraw(Rect, ...) then turns the rect into overlay
 * coordinates and hands it to the subclass's drawFocus. setFocusArea replaces the view target with
 * a fixed rect until the next focus change.
 */
package com.le.lepay.libs.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.le.lepay.common_utils.R;

import java.lang.ref.WeakReference;

/**
 * Focus view helper, draws a focus frame around the focused view.
 * The frame style is chosen by {@link FocusType}.
 */
public abstract class AbsFocusView extends RelativeLayout implements ViewTreeObserver.OnGlobalFocusChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Each constant carries a tag prefix; a view chooses its frame style through a tag that starts
     * with one of these prefixes.
     */
    public enum FocusType {
                POSTER("focus_poster"),//海报
                NORMAL("focus_normal"),//普通
                TEXT("focus_text"),//文本
                ICON("focus_icon"),//图标
                TAB_VIEW("focus_tab_view"),//TAB视图
                NONE("focus_none"),//无
                CUSTOME("focus_custom");//自定义

        String viewTag;

        FocusType(String viewTag) {
            this.viewTag = viewTag;
        }

        public String getViewTag() {
            return viewTag;
        }

        public void setViewTag(String viewTag) {
            this.viewTag = viewTag;
        }

        /**
         * Matches by prefix in declaration order, and the first match wins: the tag
         * "focus_icon_small" gives ICON. A null tag or a tag matching no prefix gives defaultType.
         * The tag's toString is compared, so non-String tags work too.
         */
        public static FocusType getFocusTypeByViewTag(Object viewTag, FocusType defaultType) {
            if (viewTag != null) {
                String tag = viewTag.toString();
                FocusType[] types = FocusType.values();
                for (FocusType type : types) {
                    if (tag.startsWith(type.viewTag)) {
                        return type;
                    }
                }
            }
            return defaultType;

        }
    }
    /**
     * FocusViewUtil.findFocusViewOfContainer stops its upward walk at a view carrying this tag, so
     * it marks the boundary that one overlay serves.
     */
    public static final String TAG_FOCUS_CONTAINER = "focus_container";

    public static final String TAG_FOCUS_POSTER = FocusType.POSTER.getViewTag();
    public static final String TAG_FOCUS_NORMAL = FocusType.NORMAL.getViewTag();
    public static final String TAG_FOCUS_TEXT = FocusType.TEXT.getViewTag();
    public static final String TAG_FOCUS_ICON = FocusType.ICON.getViewTag();
    public static final String TAG_FOCUS_TAB_VIEW = FocusType.TAB_VIEW.getViewTag();
    public static final String TAG_FOCUS_NONE = FocusType.NONE.getViewTag();
    public static final String TAG_FOCUS_CUSTOM = FocusType.CUSTOME.getViewTag();

    protected final String TAG = "FocusView";

    protected View mContainerView;
    protected View mFocusView;
    private LayoutParams mFocusLayoutParams;
    /**
     * When false, onGlobalFocusChanged returns at once, so focus and layout events leave the frame
     * where it is; explicit updateFocus calls still redraw.
     */
    private boolean mFocusAutoMove = true;
    /**
     * Applies when a view's tag names no FocusType; with CUSTOME, mCustomeFocusResourceId supplies
     * the drawable for views that have no focus_resource tag of their own.
     */
    private FocusType mDefaultFocusType = FocusType.POSTER;
    private int mCustomeFocusResourceId =0;
    //when set, the focus frame is drawn at this area instead of around a focused view
    private Rect mFocusArea;
    /**
     * Resolved once in setFocusArea from the tag passed there, not from any view.
     */
    private FocusType mFocusAreaType;

    /**
     * Held weakly so the overlay does not keep a removed view alive; getFocusedView then returns
     * null and the frame is hidden on the next update.
     */
    private WeakReference<View> mFocusViewRef;

    public AbsFocusView(Context context) {
        super(context);
        init(context);
    }

    public AbsFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AbsFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public boolean isFocusAutoMove() {
        return mFocusAutoMove;
    }

    public void setFocusAutoMove(boolean focusAutoMove) {
        this.mFocusAutoMove = focusAutoMove;
    }
    public void setDefaultFocusType(FocusType focusType, int customeResourceId) {
        mDefaultFocusType = focusType;
        mCustomeFocusResourceId = customeResourceId;
    }

    private void init(Context context) {
        // The frame child starts at 0x0 and only gets a size from setFocusLocation.
        mFocusLayoutParams = new LayoutParams(0, 0);
        mFocusView = new FocusView(context);
        addView(mFocusView, mFocusLayoutParams);
    }

    /**
     * Writes the layout params so later layout passes keep the frame in place, and also calls
     * layout for an immediate move. Example: (10, 20, 110, 70) gives width 100, height 50,
     * leftMargin 10, topMargin 20.
     */
    protected void setFocusLocation(int left, int top, int right, int bottom) {
        mFocusLayoutParams.width = right - left;
        mFocusLayoutParams.height = bottom - top;
        mFocusLayoutParams.leftMargin = left;
        mFocusLayoutParams.topMargin = top;
        mFocusView.layout(left, top, right, bottom);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // bindViewListener returns without registering anything until a subclass has set
        // mContainerView.
        bindViewListener();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbindListener();
    }

    /**
     * Compares by identity against the weakly held target; a null view, or a target that has been
     * collected, gives false.
     */
    public boolean isFocusView(View view) {
        return view != null && getFocusedView() == view;
    }

    public View getFocusedView() {
        return mFocusViewRef != null ? mFocusViewRef.get() : null;
    }

    public void updateFocus() {
        if (mFocusArea == null) {
            collectDataAndDraw(getFocusedView());
        } else {
            // Area mode passes isValid true with no corner size and no resource, so a CUSTOME area
            // type draws with resource 0.
            collectDataAndDraw(mFocusArea, true, mFocusAreaType, 0,0);
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (!mFocusAutoMove) return;

        // Any focus change, even one that ends in no target, drops an area set by setFocusArea.
        mFocusArea = null;
        // For lists and spinners the frame goes to the selected child. setFocusView re-enters this
        // method with that child, which reaches the else branch unless the child is itself a list
        // or spinner.
        if (newFocus instanceof AbsListView) {
            setFocusView(((AbsListView) newFocus).getSelectedView());
        } else if (newFocus instanceof AbsSpinner) {
            setFocusView(((AbsSpinner) newFocus).getSelectedView());
        } else {
            // Clears the target in these cases: focus is gone, the view's nearest container holds
            // a different overlay or none, or the view is a scroll view or an adapter view.
            // updateFocus with a null view then hides the frame.
            if (newFocus == null || FocusViewUtil.findFocusViewOfContainer(newFocus) != this
                    || newFocus instanceof HorizontalScrollView || newFocus instanceof ScrollView
                    || newFocus instanceof AdapterView) {
                mFocusViewRef = null;
            } else {
                mFocusViewRef = new WeakReference<View>(newFocus);
            }
            updateFocus();
        }
    }

    /**
     * draw the focus frame at the given area instead of around a focused view
     */
    public void setFocusArea(Rect area, Object focusTag) {
        // The rect must use getGlobalVisibleRect coordinates, because collectDataAndDraw subtracts
        // this overlay's own global origin from it.
        mFocusArea = area;
        mFocusAreaType = FocusType.getFocusTypeByViewTag(focusTag, mDefaultFocusType);
        mFocusViewRef = null;
        updateFocus();
    }

    public static boolean isNotAffectFocusView(View view) {
        // True exactly for the view kinds whose focus onGlobalFocusChanged hands on to their
        // selected child.
        return view instanceof AbsListView || view instanceof AbsSpinner ;
    }

    public void setFocusView(View view) {
        // Runs through the focus-change logic so the same filters apply; it does nothing while
        // auto move is off.
        onGlobalFocusChanged(getFocusedView(), view);
    }

    /**
     * Re-reads the current focus after every layout pass, so the frame follows views that moved or
     * resized without a focus change. Without a View parent, or while an area from setFocusArea
     * is drawn, nothing happens.
     */
    public void onGlobalLayout() {
        ViewParent parent = getParent();
        View focusView;
        if (parent instanceof View && mFocusArea == null) {
            // Returns the focused descendant of the parent, or null. A null result clears the
            // target the same way a loss of focus does.
            focusView = ((View) parent).findFocus();
            onGlobalFocusChanged(getFocusedView(), focusView);
        }
    }

    /**
     * Redraws once per call, and only while the focused view has an Animation attached, so the
     * frame tracks view animations only if called again on each frame.
     */
    public void monitorAnimation() {
        View view = getFocusedView();
        if (view == null) {
            return;
        }

        Animation animation = view.getAnimation();
        if (animation == null) {
            return;
        }

        updateFocus();
    }

    public void collectDataAndDraw(View view) {
        boolean isValid = false;
        Rect globalRect = new Rect();
        FocusType focusType = null;
        int angleSize = 0;
        int focusResource = 0;
        if (view != null) {
            // False when no part of the view is visible; the rect is still passed on, but with
            // isValid false the frame is hidden.
            isValid = view.getGlobalVisibleRect(globalRect);

            if (isValid) {
                // 直接getGlobalVisibleRect可能会导致原始边框尺寸多出一个像素,这里修正回来
                int viewWidth = globalRect.width();
                int viewHeight = globalRect.height();

                // Scaled size truncated to int, e.g. width 101 at scaleX 1.1 gives 111.
                int width = (int) (view.getWidth() * view.getScaleX());
                int height = (int) (view.getHeight() * view.getScaleY());

                // Only a surplus of exactly one pixel is trimmed. A visible width of 101 against a
                // computed 100 gives right - 1; a width of 102, or a smaller one, is left
                // unchanged.
                if (viewWidth != width && viewWidth - width == 1) {
                    globalRect.right -= 1;
                }
                if (viewHeight != height && viewHeight - height == 1) {
                    globalRect.bottom -= 1;
                }
            }


            // The dedicated focus_type tag key wins over the view's plain tag, so a plain tag can
            // keep serving other uses.
            Object tagObject = view.getTag(R.id.focus_type);
            if (tagObject == null) {
                tagObject = view.getTag();
            }
            focusType = FocusType.getFocusTypeByViewTag(tagObject, mDefaultFocusType);
            // Corner size is reported only by views implementing RoundAngelViewInterface; all
            // others pass 0.
            if (view instanceof RoundAngelViewInterface) {
                angleSize = ((RoundAngelViewInterface) view).getAngleSize();
            }

            //配置了焦点padding的TAG时,按TAG中的padding缩进焦点区域
            if(view.getTag(R.id.focus_padding_used) != null && (Boolean)view.getTag(R.id.focus_padding_used)) {
                Integer left = (Integer) view.getTag(R.id.focus_padding_left);
                Integer top = (Integer) view.getTag(R.id.focus_padding_top);
                Integer right = (Integer) view.getTag(R.id.focus_padding_right);
                Integer bottom = (Integer) view.getTag(R.id.focus_padding_bottom);


                if (null != left)
                    globalRect.left += left;

                if (null != top)
                    globalRect.top += top;

                if (null != right)
                    globalRect.right -= right;

                if (null != bottom)
                    globalRect.bottom -= bottom;

            } else {

                //背景是nine patch图片时,按view的padding缩进焦点区域
                Drawable bgDrawable = view.getBackground();
                // Without padding tags, a nine-patch background, whether direct or the current
                // state of a selector, insets the rect by the view's padding, so the frame follows
                // the area inside that padding.
                if (bgDrawable instanceof NinePatchDrawable
                        || (bgDrawable instanceof StateListDrawable
                        && bgDrawable.getCurrent() instanceof NinePatchDrawable)) {
                    globalRect.left += view.getPaddingLeft();
                    globalRect.top += view.getPaddingTop();
                    globalRect.right -= view.getPaddingRight();
                    globalRect.bottom -= view.getPaddingBottom();
                }
            }

            // Only CUSTOME resolves a drawable here, from the focus_resource tag and otherwise the
            // default custom id; every other type passes 0.
            if (focusType == FocusType.CUSTOME) {
                Integer resource = (Integer) view.getTag(R.id.focus_resource);
                if (resource != null) {
                    focusResource = resource;
                } else {
                    focusResource = mCustomeFocusResourceId;
                }
            }
        }

        // A null view arrives here with an empty rect, isValid false and a null type, so drawFocus
        // hides the frame.
        collectDataAndDraw(globalRect, isValid, focusType, angleSize, focusResource);
    }

    /**
     * Snapshot of the rect, validity, type and corner size of the last drawFocus call.
     */
    private Rect mPreFocusArea =new Rect();
    private boolean mPreIsValid;
    private FocusType mPreFocustype;
    private int mPreRoundAngleSize;
    /**
     * Subtracts this overlay's global top-left from the rect. Example: global (300, 200, 500, 300)
     * with the overlay at (0, 50) gives (300, 150, 500, 250). isValid is then replaced by whether
     * the overlay itself is visible.
     */
    public void collectDataAndDraw(Rect globalRect, boolean isValid, FocusType focustype, int angleSize,int focusResource) {
        Rect rect = new Rect();
        if(globalRect != null){
            rect.set(globalRect);
        }
        if (isValid) {
            Rect parentRect = new Rect();
            isValid = getGlobalVisibleRect(parentRect);
            rect.left = rect.left - parentRect.left;
            rect.right = rect.right - parentRect.left;
            rect.top = rect.top - parentRect.top;
            rect.bottom = rect.bottom - parentRect.top;
        }


        mPreFocusArea.set(rect);
        mPreIsValid = isValid;
        mPreFocustype = focustype;
        mPreRoundAngleSize = angleSize;
        drawFocus(rect, isValid, focustype, angleSize,focusResource);
    }

    /**
     * Receives overlay-local coordinates; implementations are expected to hide the frame when
     * isValid is false.
     */
    protected abstract void drawFocus(Rect rect, boolean isValid, FocusType focustype, int angleSize,int focusResource);

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the overlay in layout, so its coordinates and the frame's position stay
        // valid for a later show.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Measures exactly to its layout params once both width and height are positive, so the size
     * from setFocusLocation survives measure passes; at 0x0 it falls back to the default
     * measurement.
     */
    private class FocusView extends View {

        public FocusView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public FocusView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FocusView(Context context) {
            super(context);
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (null != lp && lp.width > 0 && lp.height > 0) {
                setMeasuredDimension(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Implementations set mContainerView, call bindViewListener and add this overlay to the
     * container.
     */
    public abstract void bindActivity(Activity aty);

    public abstract void bindViewGroup(ViewGroup viewGroup);

    protected void bindViewListener() {
        // Removes any earlier registration first, so binding again, or attaching after a bind,
        // leaves a single registration.
        unbindListener();
        if (null == mContainerView) {
            return;
        }

        ViewTreeObserver observer = mContainerView.getViewTreeObserver();
        observer.addOnGlobalFocusChangeListener(this);
        observer.addOnGlobalLayoutListener(this);
    }

    protected void unbindListener() {
        if (null != mContainerView) {
            ViewTreeObserver observer = mContainerView.getViewTreeObserver();
            observer.removeOnGlobalFocusChangeListener(this);
            // Removes the layout listener through ViewUtil.
            ViewUtil.removeOnGlobalLayoutListener(mContainerView,this);
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Frame coordinates are relative to this overlay, so a size change makes the drawn frame
        // stale until it is redrawn.
        updateFocus();
    }
}
