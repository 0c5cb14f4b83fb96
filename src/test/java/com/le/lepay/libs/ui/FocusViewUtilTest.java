/*
 * Checks the focus frame that FocusViewUtil binds to an activity, on a 960x540 dp landscape xhdpi
 * screen. Each test lays out 200x100 focusable views at given margins inside a FrameLayout, moves
 * focus, runs the main looper so the frame can follow, and then reads the frame view's bounds. In
 * these asserts the frame sits FRAME px outside the focused view's edges. The tests cover the
 * shape chosen for each focus type, an explicit focus area with updateView, and which containers
 * may hold a frame.
 */
package com.le.lepay.libs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixvalix.data.AppHost;
import com.le.lepay.common_utils.R;
import com.le.lepay.libs.ui.dp.ScaleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class FocusViewUtilTest {
    /** the frame image's nine-patch padding */
    private static final int FRAME = 6;
    private Activity activity;
    private FrameLayout content;

    @Before
    public void screen() {
        AppHost.freshProcess(RuntimeEnvironment.getApplication());
        // Out of touch mode, requestFocus succeeds on a view that is only focusable, as with key
        // navigation.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new FrameLayout(activity);
        activity.setContentView(content);
    }

    /**
     * Every view gets the same 200x100 size, so a view placed at (left, top) ends at left+200 and
     * top+100. The frame asserts use these numbers.
     */
    private <T extends View> T place(T view, int left, int top) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.leftMargin = left;
        params.topMargin = top;
        view.setFocusable(true);
        content.addView(view, params);
        return view;
    }

    /**
     * Runs queued main-thread work, such as the frame's reaction to a focus change, before
     * anything is asserted.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The frame's bounds in the content's coordinates. */
    private Rect frame(AbsFocusView focusView) {
        View frame = focusView.mFocusView;
        return frame.getVisibility() == View.VISIBLE ? new Rect(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom()) : null;
    }

    @Test
    public void frameFollowsTheFocusShapedByEachViewsFocusType() {
        Button poster = place(new Button(activity), 100, 100);
        AttributeSet textAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.FocusType, "focus_text").build();
        ScaleButton text = place(new ScaleButton(activity, textAttrs), 500, 100);
        Button none = place(new Button(activity), 100, 300);
        // This tag makes the frame hide while this view has focus, as the null check below shows.
        none.setTag(AbsFocusView.TAG_FOCUS_NONE);
        AttributeSet customAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.FocusType, "focus_custom")
                .addAttribute(R.attr.FocusResource, "@drawable/shape_ffd700_corner_4").build();
        ScaleButton custom = place(new ScaleButton(activity, customAttrs), 500, 300);
        AbsFocusView focusView = FocusViewUtil.bindFocusView(activity);
        // Lets the newly bound frame settle before any focus moves.
        idle();

        poster.requestFocus();
        idle();
        // A plain Button gets the poster shape: the view from (100,100) to (300,200) grows by
        // FRAME on each side, giving 94,94 to 306,206.
        assertEquals(new Rect(100 - FRAME, 100 - FRAME, 300 + FRAME, 200 + FRAME), frame(focusView));
        text.requestFocus();
        idle();
        // The text shape gives the frame view a background.
        assertNotNull(focusView.mFocusView.getBackground());
        // text frames keep a margin: dimen_12_7dp across, dimen_6_7dp up and down
        assertEquals(new Rect(500 - FRAME - 25, 100 - FRAME - 13, 700 + FRAME + 25, 200 + FRAME + 13), frame(focusView));
        none.requestFocus();
        idle();
        assertNull(frame(focusView));
        custom.requestFocus();
        idle();
        // focus_custom draws the FocusResource given in XML
        assertEquals(700, frame(focusView).right - FRAME);
        assertTrue(focusView.mFocusView.getBackground() instanceof GradientDrawable);

        // From any placed view, the same frame that was bound can be found again.
        assertSame(focusView, FocusViewUtil.findFocusViewOfContainer(poster));
        // The relation is one-way: content is an ancestor of poster, not the other way round.
        assertTrue(FocusViewUtil.isParentAndChildRelation(content, poster));
        assertFalse(FocusViewUtil.isParentAndChildRelation(poster, content));
    }

    @Test
    public void focusAreaIsDrawnUntilTheFocusMovesAndUpdateViewRedrawsOnlyTheFocusedView() {
        Button first = place(new Button(activity), 100, 100);
        Button second = place(new Button(activity), 500, 100);
        AbsFocusView focusView = FocusViewUtil.bindFocusView(activity);
        first.requestFocus();
        idle();
        Rect origin = new Rect();
        // origin is the focus view's on-screen corner. The area below is given in screen
        // coordinates, and the frame reads back relative to this corner, at 10-FRAME and 20-FRAME.
        focusView.getGlobalVisibleRect(origin);

        focusView.setFocusArea(new Rect(origin.left + 10, origin.top + 20, origin.left + 110, origin.top + 70), AbsFocusView.TAG_FOCUS_POSTER);
        assertEquals(new Rect(10 - FRAME, 20 - FRAME, 110 + FRAME, 70 + FRAME), frame(focusView));
        // a layout pass keeps the area
        content.requestLayout();
        idle();
        assertEquals(new Rect(10 - FRAME, 20 - FRAME, 110 + FRAME, 70 + FRAME), frame(focusView));
        // Calling updateView on the view that still has focus leaves the explicit area in place as
        // well.
        FocusViewUtil.updateView(first);
        assertEquals(new Rect(10 - FRAME, 20 - FRAME, 110 + FRAME, 70 + FRAME), frame(focusView));

        // Moving focus drops the area, and the frame follows the second button.
        second.requestFocus();
        idle();
        assertEquals(new Rect(500 - FRAME, 100 - FRAME, 700 + FRAME, 200 + FRAME), frame(focusView));
        ((FrameLayout.LayoutParams) second.getLayoutParams()).leftMargin = 600;
        // The button is moved by hand without a layout pass, so only updateView can bring the
        // frame to its new place.
        second.layout(600, 100, 800, 200);
        // first does not have focus, so the frame stays at 494.
        FocusViewUtil.updateView(first);
        assertEquals(500 - FRAME, frame(focusView).left);
        // Updating the focused view moves the frame to its new left edge, 600-6.
        FocusViewUtil.updateView(second);
        assertEquals(600 - FRAME, frame(focusView).left);
    }

    @Test
    public void onlyRelativeAndFrameLayoutsTakeAFrame() {
        RelativeLayout group = new RelativeLayout(activity);
        // The frame is added as the group's last child, and the group is tagged as a focus
        // container.
        AbsFocusView focusView = FocusViewUtil.bindFocusView(activity, group);
        assertSame(focusView, group.getChildAt(group.getChildCount() - 1));
        assertEquals(AbsFocusView.TAG_FOCUS_CONTAINER, group.getTag());
        // Any other container type must be refused with a RuntimeException, and the message is
        // checked too.
        try {
            FocusViewUtil.bindFocusView(activity, new LinearLayout(activity));
            throw new AssertionError("a LinearLayout was taken");
        } catch (RuntimeException expected) {
            assertEquals("containerView must be RelativeLayout or FrameLayout", expected.getMessage());
        }
    }
}
