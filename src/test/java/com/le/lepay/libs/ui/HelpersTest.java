/*
 * Unit checks of small helpers shared by the screens. StringUtils is checked for price and name
 * formatting, and ViewUtil for visibility, z-order and id generation. The tests also cover the
 * shake animation AnimationUtil builds, ThemeUtils' logo URL, and how IntegerDefault0Adapter
 * treats JSON objects. The tests are independent and use only the Robolectric application as
 * context.
 */
package com.le.lepay.libs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixvalix.data.http.IntegerDefault0Adapter;
import com.ixvalix.data.utils.StringUtils;
import com.ixvalix.data.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void stringUtilsFormatPricesAndNames() {
        // Fixed so that the expected separators do not depend on the machine's locale.
        Locale.setDefault(Locale.CHINA);
        // Results keep at most 2 decimals and drop trailing zeros: 398.0 gives 398, 468.50 gives
        // 468.5, and 3.14159 becomes 3.14.
        assertEquals("398", StringUtils.double2String(398.0, 2));
        assertEquals("468.5", StringUtils.double2String(468.50, 2));
        assertEquals("3.14", StringUtils.double2String(3.14159, 2));
        // A null value gives the fallback string.
        assertEquals("-", StringUtils.double2String(null, 2, "-"));
        // Digits are grouped in threes from the right: 1234567 becomes 1,234,567, and 123 needs no
        // comma.
        assertEquals("1,234,567", StringUtils.formatText("1234567", 10));
        assertEquals("1,234", StringUtils.formatText("1234", 10));
        assertEquals("123", StringUtils.formatText("123", 10));
        // commas go only below maxLength
        assertEquals("1234567", StringUtils.formatText("1234567", 4));
        // A bracketed part at the end of a name is cut off, but one at the start is kept.
        assertEquals("大床房", StringUtils.formatName("大床房(含早)"));
        assertEquals("(含早)大床房", StringUtils.formatName("(含早)大床房"));
    }

    @Test
    public void viewUtilSetsVisibilitySendsToBackAndMakesIds() {
        View view = new View(app);
        ViewUtil.setVisibilityGone(view);
        assertEquals(View.GONE, view.getVisibility());
        ViewUtil.setVisibilityInVisible(view);
        assertEquals(View.INVISIBLE, view.getVisibility());
        ViewUtil.setVisibilityVisible(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        ViewUtil.setVisiblity(view, View.GONE);
        assertEquals(View.GONE, view.getVisibility());
        // A null view is accepted without throwing.
        ViewUtil.setVisibilityGone(null);

        FrameLayout parent = new FrameLayout(app);
        List<View> children = Arrays.asList(new View(app), new View(app), new View(app), new View(app));
        for (View child : children) {
            parent.addView(child);
        }
        // The child moves to index 0 and the others keep their order, so the order becomes
        // 2,0,1,3.
        ViewUtil.sendToBack(children.get(2));
        assertEquals(Arrays.asList(children.get(2), children.get(0), children.get(1), children.get(3)),
                Arrays.asList(parent.getChildAt(0), parent.getChildAt(1), parent.getChildAt(2), parent.getChildAt(3)));

        // Generated ids are positive, and two calls give different ids.
        int first = ViewUtil.generateViewId();
        assertTrue(first > 0);
        assertNotEquals(first, ViewUtil.generateViewId());
    }

    @Test
    public void shakeScalesOnceWhileTheRotationSwingsTenTimesBack() {
        View view = new View(app);
        // The 1000 ms total becomes the scale's duration. The rotation runs 100 ms per swing, a
        // tenth of the total here, repeated 10 times in reverse.
        AnimationUtil.startShakeByViewAnim(view, 0.9f, 1.1f, 5f, 1000);
        List<Animation> parts = ((AnimationSet) view.getAnimation()).getAnimations();
        assertTrue(parts.get(0) instanceof ScaleAnimation);
        assertEquals(1000, parts.get(0).getDuration());
        assertTrue(parts.get(1) instanceof RotateAnimation);
        assertEquals(100, parts.get(1).getDuration());
        assertEquals(10, parts.get(1).getRepeatCount());
        assertEquals(Animation.REVERSE, parts.get(1).getRepeatMode());
        // A null view is ignored.
        AnimationUtil.startShakeByViewAnim(null, 0.9f, 1.1f, 5f, 1000);
    }

    @Test
    public void logoUrlAndJsonObjectAdapter() {
        // The logo name is placed into a fixed static path with a .png suffix.
        assertEquals("https://static.brand.example/mobile/app/tv/suoxing.png", ThemeUtils.getInstance().getRealUrl("suoxing"));

        IntegerDefault0Adapter adapter = new IntegerDefault0Adapter();
        JsonObject object = new JsonParser().parse("{\"a\":1}").getAsJsonObject();
        // A JSON object passes through as the very same instance.
        assertSame(object, adapter.deserialize(object, JsonObject.class, null));
        // anything but an object reads as an empty one
        assertEquals(new JsonObject(), adapter.deserialize(new JsonPrimitive("x"), JsonObject.class, null));
        // written out, the object is dropped
        assertNull(adapter.serialize(object, JsonObject.class, null));
    }

}
