/*
 * Static entry points around AbsFocusView. The bindFocusView overloads attach an overlay to an
 * activity or a view group, creating a FocusView when none is given. findFocusViewOfContainer
 * walks up to the nearest container and returns its topmost overlay; monitorViewAnimation and
 * updateView go through it so that they redraw only when the given view is that overlay's current
 * target. extractFocusAttrs turns a view's XML FocusType attribute into the tag strings that
 * AbsFocusView reads later.
 */
package com.le.lepay.libs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.le.lepay.common_utils.R;

/**
 * 焦点效果的View
 * */

public class FocusViewUtil {
    // 与attrs.xml中FocusType定义保持一致
    private static final int FOCUS_TYPE_POSTER   = 0;
    /**
     * extractFocusAttrs maps each of these enum values to the matching AbsFocusView tag string.
     */
    private static final int FOCUS_TYPE_NORMAL   = 1;
    private static final int FOCUS_TYPE_TEXT     = 2;
    private static final int FOCUS_TYPE_ICON     = 3;
    private static final int FOCUS_TYPE_TAB_VIEW = 4;
    private static final int FOCUS_TYPE_NONE = 5;
    private static final int FOCUS_TYPE_CUSTOM = 6;

    /**
     * bind the focusview into aty
     *
     * @param aty activity.可以是普通activity，也可以fragmentActivity
     */
    public static AbsFocusView bindFocusView(Activity aty) {
        // Passing no overlay makes the three-argument form create a new FocusView on the activity.
        return bindFocusView(aty, null);
    }


    /**
     * bind the focusview into viewGroup
     * 此方法是使用参数context创建一个新的{@link AbsFocusView}对象
     *
     * @param viewGroup the container view
     */
    public static AbsFocusView bindFocusView(Context context, ViewGroup viewGroup) {
        return bindFocusView(context, viewGroup, null);
    }

    /**
     * bind the focusview into aty
     *
     * @param aty       activity.可以是普通activity，也可以fragmentActivity
     * @param focusView if the focusView is not null , then use it.
     */
    public static AbsFocusView bindFocusView(Activity aty, AbsFocusView focusView) {
        // A null activity returns null without creating an overlay.
        if (null == aty) {
            return null;
        }

        if (null == focusView) {
            focusView = new FocusView(aty);
        }
        focusView.bindActivity(aty);

        return focusView;
    }

    /**
     * bind the focusview into viewGroup
     *
     * @param viewGroup the container view
     */
    public static AbsFocusView bindFocusView(Context context,ViewGroup viewGroup, AbsFocusView focusView) {
        // A null group returns null; otherwise the given overlay, or a new one, is bound to it.
        if (null == viewGroup) {
            return null;
        }

        if (null == focusView) {
            focusView = new FocusView(context);
        }
        focusView.bindViewGroup(viewGroup);

        return focusView;
    }

    /**
     * 监听View的动画
     */
    public static void monitorViewAnimation(View view) {
        if (view == null) {
            return;
        }
        // Redraws only if the view is the current target of the overlay serving its container;
        // views without a focused frame are skipped.
        AbsFocusView focusView = findFocusViewOfContainer(view);
        if (focusView != null && focusView.isFocusView(view)) {
            focusView.monitorAnimation();
        }
    }

    /**
     * view是当前焦点view时,重新计算并绘制焦点框
     *
     * @param view
     */
    public static void updateView(View view) {
        if (view == null) {
            return;
        }
        AbsFocusView focusView = findFocusViewOfContainer(view);
        if (focusView != null && focusView.isFocusView(view)) {
            focusView.updateFocus();
        }
    }

    /**
     * 从view向上查找到content view或焦点容器,再返回其中最上层的焦点框view
     *
     * @param view
     * @return
     */
    public static AbsFocusView findFocusViewOfContainer(View view) {
        if (view == null) {
            return null;
        }

        // Stops at the content frame or at a group tagged as a focus container; reaching a
        // non-View parent first gives null.
        while (view != null &&
                view.getId() != android.R.id.content &&
                !AbsFocusView.TAG_FOCUS_CONTAINER.equals(view.getTag())) {
            if (view.getParent() instanceof View) {
                view = (View) view.getParent();
            } else {
                view = null;
            }
        }

        if (view != null && view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            // Returns the last-added overlay child, e.g. children [content, A, B] where A and B
            // are overlays give B; a container without one gives null.
            int count = vg.getChildCount();
            View childView;
            // search from the topmost child of the container
            for (int i = count - 1; i >= 0; i--) {
                childView = vg.getChildAt(i);
                if (childView instanceof AbsFocusView) {
                    return (AbsFocusView) childView;
                }
            }
        }
        return null;
    }

    public static boolean isParentAndChildRelation(View parent, View child) {
        boolean isParent = false;
        if (parent == null || child == null) {
            return isParent;
        }

        // Starts from child's parent, so a view is never reported as its own parent; unrelated or
        // null arguments give false.
        ViewParent viewParent = child.getParent();
        while (viewParent != null) {
            if (viewParent == parent) {
                isParent = true;
                break;
            }
            viewParent = viewParent.getParent();
        }
        return isParent;
    }

    /**
     * 从xml属性中读取FocusView的焦点类型,设置到view的tag中
     * @param context
     * @param view
     * @param attrs
     */
    public static void extractFocusAttrs(Context context, View view, AttributeSet attrs) {
        if(attrs == null) return;
        // An absent attribute sets no tag and an unknown value falls into default; in both cases
        // the TypedArray is still recycled.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.FocusView);
        if(typeArray.hasValue(R.styleable.FocusView_FocusType)) {
            int focusType = typeArray.getInt(R.styleable.FocusView_FocusType, -1);
            switch (focusType) {
                case FOCUS_TYPE_POSTER:
                    view.setTag(R.id.focus_type, AbsFocusView.TAG_FOCUS_POSTER);
                    break;
                case FOCUS_TYPE_NORMAL:
                    view.setTag(R.id.focus_type, AbsFocusView.TAG_FOCUS_NORMAL);
                    break;
                case FOCUS_TYPE_TEXT:
                    view.setTag(R.id.focus_type, AbsFocusView.TAG_FOCUS_TEXT);
                    break;
                case FOCUS_TYPE_ICON:
                    view.setTag(R.id.focus_type, AbsFocusView.TAG_FOCUS_ICON);
                    break;
                case FOCUS_TYPE_TAB_VIEW:
                    view.setTag(R.id.focus_type, AbsFocusView.TAG_FOCUS_TAB_VIEW);
                    break;
                case FOCUS_TYPE_NONE:
                    view.setTag(R.id.focus_type, AbsFocusView.TAG_FOCUS_NONE);
                    break;
                case FOCUS_TYPE_CUSTOM:
                    view.setTag(R.id.focus_type, AbsFocusView.TAG_FOCUS_CUSTOM);
                    // Without a FocusResource attribute the tag holds 0, which is non-null, so
                    // collectDataAndDraw uses 0 rather than the default custom resource id.
                    int res_id = typeArray.getResourceId(R.styleable.FocusView_FocusResource,0);
                    view.setTag(R.id.focus_resource, res_id);
                    break;
                default:
            }
        }
        typeArray.recycle();
    }
}
