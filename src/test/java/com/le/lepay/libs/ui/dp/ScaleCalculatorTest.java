/*
 * Checks how ScaleCalculator maps design sizes onto a 1280x720 screen at density 1, and onto the
 * 960x540 dp xhdpi screen, where sizes stay unchanged. Each test first calls AppHost.freshProcess
 * before reading any size. Sizes are checked through direct calls, on a padded view, in an
 * inflated layout whose Scale* containers scale their children, and on an adapter row that must be
 * scaled only once.
 */
package com.le.lepay.libs.ui.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldavik.suoxing.client.R;
import com.ixvalix.data.AppHost;
import com.ixvalix.data.adapter.HomeRecommendAdapter;
import com.ixvalix.data.model.HotelPriceBrandLayoutBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Sizes made for 1920x1080 at density 2, on a 1280x720 screen at density 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ScaleCalculatorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        AppHost.freshProcess(app);
    }

    @Test
    public void designSizesBecomeTheScreensOnce() {
        ScaleCalculator scale = ScaleCalculator.getInstance();
        // 100 design px are 200 at density 1, then 1280/1920 of that
        assertEquals(133, scale.scaleWidth(100));
        // Heights scale by 720/1080: 30 design px are 60 at density 1, which gives 40.
        assertEquals(40, scale.scaleHeight(30));
        assertEquals(40, scale.scaleTextSize(30));
        // A negative text size comes out as 0.
        assertEquals(0, scale.scaleTextSize(-3));
        View padded = new View(app);
        padded.setPadding(30, 30, 0, 0);
        // scaleView scales padding too: 30 becomes 40 on each side that has it.
        scale.scaleView(padded);
        assertEquals(40, padded.getPaddingLeft());
        assertEquals(40, padded.getPaddingTop());

        View portrait = LayoutInflater.from(app).inflate(R.layout.acitivity_main_portrait, null);
        // children of a ScaleRelativeLayout: 28sp text and a 4dp margin, each scaled once
        assertEquals(37f, ((TextView) portrait.findViewById(R.id.hotel_name)).getTextSize(), 0f);
        assertEquals(5, ((ViewGroup.MarginLayoutParams) portrait.findViewById(R.id.hotel_date).getLayoutParams()).bottomMargin);
        // outside a Scale* layout nothing is scaled
        assertEquals(120, portrait.findViewById(R.id.hotel_log).getLayoutParams().width);
    }

    @Test
    public void scaleAdapterScalesANewRowButNotARecycledOne() {
        HomeRecommendAdapter adapter = new HomeRecommendAdapter(app);
        HotelPriceBrandLayoutBody row = new HotelPriceBrandLayoutBody();
        row.roomTypeName = "大床房";
        adapter.updateItems(Collections.singletonList(row));
        FrameLayout parent = new FrameLayout(app);
        // With no recycled view, getView inflates a new row and scales it.
        View view = adapter.getView(0, null, parent);
        // a 48dp row: 96 design px at density 2, 720/1080 of that
        assertEquals(64, view.getLayoutParams().height);
        // A recycled row is returned as it is, and its height stays 64 rather than shrinking a
        // second time.
        assertSame(view, adapter.getView(0, view, parent));
        assertEquals(64, view.getLayoutParams().height);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-xhdpi")
    public void theDesignScreenKeepsEverySize() {
        // 960x540 dp at xhdpi is 1920x1080 px, the design size, so the ratio is 1: 28sp reads as
        // 56, the 4dp margin as 8, and 123 stays 123.
        View portrait = LayoutInflater.from(app).inflate(R.layout.acitivity_main_portrait, null);
        assertEquals(56f, ((TextView) portrait.findViewById(R.id.hotel_name)).getTextSize(), 0f);
        assertEquals(8, ((ViewGroup.MarginLayoutParams) portrait.findViewById(R.id.hotel_date).getLayoutParams()).bottomMargin);
        assertEquals(123, ScaleCalculator.getInstance().scaleWidth(123));
    }
}
