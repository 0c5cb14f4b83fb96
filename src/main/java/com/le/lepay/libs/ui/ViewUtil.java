/*
 * Static helpers for Android views that cope with older API levels. They remove a global-layout
 * listener, set visibility only when it changes, move a child to the back of its parent's child
 * order, and log a view's chain of ancestors with their sizes. The id generator keeps its own
 * atomic counter below API 17, and every caller in the process shares that counter.
 */
package com.le.lepay.libs.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    /**
     * Next id to hand out on platforms below API 17. It starts at 1 and is only advanced by
     * compare-and-set, so concurrent callers never receive the same value.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * <p>remove ViewTreeObserver.OnGlobalLayoutListener from view</p>
     * <ul>
     * <li>from API level 16, delegate the removing to removeOnGlobalLayoutListener</li>
     * <li>lower API level to removeGlobalOnLayoutListener</li>
     * </ul> 
     * */
    @SuppressLint("NewApi")
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // A null view or listener makes the call a no-op.
        if (view == null || listener == null) {
            return;
        }

        // Any exception from the observer is printed and swallowed, so callers never see a failed
        // removal.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }else{
                view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current visibility is compared first, so calling again with the same value makes no
     * setVisibility call. A null view is ignored.
     */
    public static void setVisiblity(View view, int visibility) {
        if (view == null)
            return;

        int curvis = view.getVisibility();
        if (curvis != visibility)
            view.setVisibility(visibility);
    }

    /**
     * Same pattern as setVisiblity, with the target fixed to VISIBLE; the INVISIBLE and GONE
     * variants below work the same way.
     */
    public static void setVisibilityVisible(View view) {
        if (view == null)
            return;

        int curvis = view.getVisibility();
        if (curvis != View.VISIBLE)
            view.setVisibility(View.VISIBLE);
    }

    public static void setVisibilityInVisible(View view) {
        if (view == null)
            return;

        int curvis = view.getVisibility();
        if (curvis != View.INVISIBLE)
            view.setVisibility(View.INVISIBLE);
    }

    public static void setVisibilityGone(View view) {
        if (view == null)
            return;

        int curvis = view.getVisibility();
        if (curvis != View.GONE)
            view.setVisibility(View.GONE);
    }

    /**
     * Moves the child to index 0 of its parent, so it is drawn first and sits behind its siblings.
     * The others keep their relative order. For example, with children [A,B,C,D] and child C, the
     * first loop gives [C,D,A,B] and the second gives [C,A,B,D].
     */
    public static void sendToBack(View child) {
        // A missing parent, or a parent that is not a ViewGroup, leaves everything untouched.
        if (child == null || child.getParent() == null) {
            return;
        }

        if (!(child.getParent() instanceof ViewGroup)) {
            return;
        }
        
        ViewGroup parent = (ViewGroup) child.getParent();

        // staticChildPosition counts the siblings before the child, and changedChildPosition
        // counts the siblings after it.
        int staticChildPosition = parent.indexOfChild(child);
        int changedChildPosition = parent.getChildCount() - 1 - staticChildPosition;

        // Each bringChildToFront moves index 0 to the end, so after staticChildPosition turns the
        // child itself sits at index 0.
        while (staticChildPosition-- > 0) {
            parent.bringChildToFront(parent.getChildAt(0));
        }
        
        // Index 0 now holds the child, so the siblings that followed it are taken from index 1.
        // This puts them behind the earlier siblings again and keeps the original order.
        while (changedChildPosition-- > 0) {
            parent.bringChildToFront(parent.getChildAt(1));
        }
        
        // Requests a new layout and a redraw so the changed child order takes effect on screen.
        parent.requestLayout();
        parent.invalidate();
    }

    /**
     * Logs at debug level the view and each parent that is itself a View, with widths and heights.
     * The walk stops at the first parent that is not a View. A null view logs only the header and
     * footer.
     */
    public static void printViewAncestorsTree(String tag, View view) {
        StringBuilder builder = new StringBuilder();
        builder.append("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        builder.append("\n");
        builder.append("ancestor tree of ").append(view);
        builder.append("\n");

        if (view != null) {
            builder.append("width = ").append(view.getWidth());
            builder.append(", height = ").append(view.getHeight());
            builder.append("\n");
        }

        while (view != null && view.getParent() instanceof View) {
            view = (View) view.getParent();
            builder.append("ancestor: " + view);
            builder.append(", width = ").append(view.getWidth());
            builder.append(", height = ").append(view.getHeight());
            builder.append("\n");
        }

        builder.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.d(tag, builder.toString());
    }

    /**
     * Hands out the current counter value and advances it in a compare-and-set retry loop. After
     * 0x00FFFFFF the counter rolls over to 1, so that value is returned once and the next call
     * returns 1.
     */
    private static int generateViewIdSelf() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // Keep generated IDs within 24 bits.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * 得到view的id
     */
    public static int generateViewId() {
        int viewId;
        // Below API 17 the class's own counter is used; from API 17 on, the platform's
        // View.generateViewId supplies the id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewId = generateViewIdSelf();
        } else {
            viewId = View.generateViewId();
        }
        return viewId;
    }

}
