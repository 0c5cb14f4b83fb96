/*
 * Robolectric tests of the hotel screens, each started from the splash screen with sample data
 * edited per test. enter writes the data, seeds the bound device and waits for the expected screen
 * to show the headline, so every test calls it first and close then shuts that host. The tests
 * cover price list paging, the once-a-minute refresh driven by host.rxClock, ad rotation
 * identified by pixel colours, the portrait layouts, and the hand-over to landscape. Timing checks
 * pair a wait that must not change anything with a bounded runUntil that must.
 */
package com.ixvalix.data.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavik.suoxing.client.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvalix.data.AppHost;
import com.ixvalix.data.fragment.RoomTypeFragment;
import com.ixvalix.data.model.HotelPriceBrandLayoutBody;
import com.ixvalix.data.utils.DateUtl;
import com.ixvalix.data.view.MarqueeTextView;
import com.ixvalix.data.view.SwitchableImageView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class MainActivityTest {
    /**
     * This is the headline of hotel 1001 in the sample data, and enter treats it as the sign that
     * the screen has loaded.
     */
    private static final String HEADLINE = "索星酒店（人民广场店）欢迎您";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Assigned by enter in each test and closed by close after it.
     */
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /** Starts the app on the bound device of the data and waits for the hotel on its screen. */
    private Activity enter(Consumer<JsonObject> edit, Class<? extends Activity> screen) throws Exception {
        // Device 1765900000001 is the one the sample data binds to hotel 1001. The wait covers
        // both the screen class and the headline, because the splash hands over asynchronously.
        host = new AppHost(AppHost.sampleData(tmp.getRoot(), edit), System.out);
        host.seedDevice("1765900000001");
        host.start(SplashActivity.class);
        assertTrue(host.runUntil(30_000, () -> screen.isInstance(host.activity()) && HEADLINE.equals(host.text(R.id.hotel_name))));
        return host.activity();
    }

    /**
     * Edits made through this object change what the app fetches for the bound device.
     */
    private JsonObject hotel(JsonObject data) {
        return data.getAsJsonObject("hotels").getAsJsonObject("1001");
    }

    /**
     * Names are read from the adapter rather than from visible rows, so the result reflects the
     * current page even before the list lays it out.
     */
    private List<String> rows() {
        ListAdapter adapter = ((ListView) host.activity().findViewById(R.id.type_listview)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((HotelPriceBrandLayoutBody) adapter.getItem(i)).roomTypeName);
        }
        return rows;
    }

    /**
     * The room types split into a first page of five and a second page of two. The list shows five
     * child rows for the first page.
     */
    private static final List<String> PAGE_0 = Arrays.asList("高级大床房(含早)", "高级双床房(含早)", "商务大床房", "豪华江景房", "家庭套房");
    private static final List<String> PAGE_1 = Arrays.asList("行政套房(含行政酒廊)", "总统套房");

    @Test
    public void landscapeScreenShowsTheHotelAndTurnsItsPricePages() throws Exception {
        Activity main = enter(d -> { }, MainActivity.class);
        MarqueeTextView marquee = main.findViewById(R.id.mMarqueeView);
        assertTrue(marquee.getText().toString().startsWith("早餐时间"));
        assertEquals(TextUtils.TruncateAt.MARQUEE, marquee.getEllipsize());
        assertTrue(marquee.isSelected());
        assertEquals(DateUtl.getTime(), host.text(R.id.hotel_time));
        assertEquals(DateUtl.getDate(), host.text(R.id.hotel_date));
        // the logo's URL can't be loaded here: the landscape placeholder shows
        assertTrue(host.runUntil(30_000, () -> ((ImageView) main.findViewById(R.id.hotel_log)).getDrawable() != null));
        // A width of 240 is what marks the bitmap as the placeholder.
        assertEquals(240, bitmap(((ImageView) main.findViewById(R.id.hotel_log)).getDrawable()).getWidth());
        ListView list = main.findViewById(R.id.type_listview);
        assertTrue(host.runUntil(30_000, () -> list.getChildCount() == 5));
        // The row shows the name without the "(含早)" that roomTypeName carries in PAGE_0.
        assertEquals("高级大床房", ((TextView) list.getChildAt(0).findViewById(R.id.room_type_name)).getText().toString());
        assertEquals("468.5", ((TextView) list.getChildAt(2).findViewById(R.id.room_price)).getText().toString());

        // The first page holds for 6 000 and changes within the next 4 000, so it turns by about
        // 10 s. The second page holds 7 000 plus at most 3 000, which also comes to 10 s.
        assertEquals(PAGE_0, rows());
        host.run(6_000);
        assertEquals(PAGE_0, rows());
        assertTrue(host.runUntil(4_000, () -> PAGE_1.equals(rows())));
        host.run(7_000);
        assertEquals(PAGE_1, rows());
        assertTrue(host.runUntil(3_000, () -> PAGE_0.equals(rows())));
    }

    @Test
    public void hotelIsAskedForEveryMinuteAndShortOrEmptyListsStayStill() throws Exception {
        enter(d -> { }, MainActivity.class);
        // The data is rewritten after the first load: a new headline and a list cut to its first
        // three rows. The app sees this only on its next fetch.
        AppHost.sampleData(tmp.getRoot(), d -> {
            hotel(d).addProperty("hotelHeadline", "新的标题");
            JsonArray three = new JsonArray();
            for (int i = 0; i < 3; i++) {
                three.add(hotel(d).getAsJsonArray("hotelPriceBrandLayoutResults").get(i));
            }
            hotel(d).add("hotelPriceBrandLayoutResults", three);
        });
        // After 59 s on the Rx clock the old headline is still shown, and one more second brings
        // the refresh, so fetches are a minute apart.
        host.rxClock.advanceTimeBy(59, TimeUnit.SECONDS);
        host.run(500);
        assertEquals(HEADLINE, host.text(R.id.hotel_name));
        host.rxClock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(host.runUntil(30_000, () -> "新的标题".equals(host.text(R.id.hotel_name))));
        assertTrue(host.runUntil(30_000, () -> PAGE_0.subList(0, 3).equals(rows())));
        // Three rows are fewer than a page of five, so 20 000, which would turn a full page twice,
        // must leave them in place.
        host.run(20_000);
        assertEquals(PAGE_0.subList(0, 3), rows());

        // After another minute an empty reply clears the list instead of keeping the old rows.
        AppHost.sampleData(tmp.getRoot(), d -> hotel(d).add("hotelPriceBrandLayoutResults", new JsonArray()));
        host.rxClock.advanceTimeBy(1, TimeUnit.MINUTES);
        assertTrue(host.runUntil(30_000, () -> rows().isEmpty()));
    }

    @Test
    public void twoOrMoreAdsPlayInTurnSkippingEmptyUrls() throws Exception {
        // The empty first URL must be skipped, leaving two ads to alternate.
        Activity main = enter(d -> {
            JsonArray ads = new JsonArray();
            ads.add("");
            ads.add("files/ad_red.png");
            ads.add("files/ad_teal.png");
            d.getAsJsonArray("boards").get(0).getAsJsonObject().add("ads", ads);
        }, MainActivity.class);
        ViewGroup box = main.findViewById(R.id.box);
        // the images play in the order their loads finish
        assertTrue(host.runUntil(30_000, () -> shown(box) != 0));
        // Whichever colour loaded first sets the order, and second is the other one.
        int first = shown(box);
        int second = first == RED ? TEAL : RED;
        // The first ad holds for 7 000, is replaced within 3 000, and returns within 10 000.
        host.run(7_000);
        assertEquals(first, shown(box));
        assertTrue(host.runUntil(3_000, () -> shown(box) == second));
        assertTrue(host.runUntil(10_000, () -> shown(box) == first));
        // The single-ad view stays empty when the ads play in box.
        assertEquals(null, ((ImageView) main.findViewById(R.id.imageView1)).getDrawable());
    }

    @Test
    public void portraitScreenUsesThePortraitLayoutsAndItsSingleAd() throws Exception {
        // The qualifiers must be set before enter so that the activity inflates with the portrait
        // config, and direction 2 marks the hotel as portrait.
        RuntimeEnvironment.setQualifiers("w540dp-h960dp-port-xhdpi");
        Activity portrait = enter(d -> hotel(d).addProperty("direction", 2), MainPortraitActivity.class);
        RoomTypeFragment prices = (RoomTypeFragment) ((MainPortraitActivity) portrait).getSupportFragmentManager()
                .findFragmentById(R.id.container_room_type);
        assertEquals(R.layout.fragment_room_type_portrait, prices.bindLayout());
        assertTrue(host.runUntil(30_000, () -> PAGE_0.equals(rows())));
        assertTrue(((TextView) portrait.findViewById(R.id.mMarqueeView)).getText().toString().startsWith("早餐时间"));
        ImageView ad = portrait.findViewById(R.id.imageView1);
        // Waits until the ad view shows an image whose sampled pixel is TEAL.
        assertTrue(host.runUntil(30_000, () -> ad.getDrawable() != null && pixel(ad.getDrawable()) == TEAL));

        // once the screen is gone, its clock stops
        TextView time = portrait.findViewById(R.id.hotel_time);
        // After finish and a 100 ms run the text is blanked. If the clock were still ticking, the
        // next 2 000 would rewrite it.
        portrait.finish();
        host.run(100);
        time.setText("");
        host.run(2_000);
        assertEquals("", time.getText().toString());
    }

    @Test
    public void portraitScreenOnALandscapeScreenHandsOverToTheLandscapeOne() throws Exception {
        // A portrait hotel on a landscape config starts MainPortraitActivity first, which then
        // starts MainActivity. host.started holds both intents in that order.
        Activity main = enter(d -> hotel(d).addProperty("direction", 2), MainActivity.class);
        assertEquals(2, host.started.size());
        assertEquals(MainPortraitActivity.class.getName(), host.started.get(0).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), host.started.get(1).getComponent().getClassName());
        // The hotel id, group and city are carried over to the landscape screen's intent.
        assertEquals(1001L, main.getIntent().getLongExtra(MainActivity.HOTEL_ID, 0));
        assertEquals("G01", main.getIntent().getStringExtra(MainActivity.GROUP_ID));
        assertEquals("121.4737,31.2304", main.getIntent().getStringExtra(MainActivity.HOTEL_CITY));
        host.report("handed over");
        // The hand-over also shows the orientation_error string as a toast.
        assertEquals(host.app.getString(R.string.orientation_error),
                ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /**
     * These are opaque ARGB values, so neither equals the 0 that shown returns when nothing is
     * displayed.
     */
    private static final int RED = 0xFFC83C3C;
    private static final int TEAL = 0xFF28A096;

    /**
     * Reads the last child of box, which is drawn on top. It returns 0 for an empty box or a child
     * with no drawable.
     */
    private static int shown(ViewGroup box) {
        if (box.getChildCount() == 0) {
            return 0;
        }
        SwitchableImageView top = (SwitchableImageView) box.getChildAt(box.getChildCount() - 1);
        return top.getDrawable() == null ? 0 : pixel(top.getDrawable());
    }

    /**
     * A drawable that is not a BitmapDrawable throws ClassCastException and fails the test.
     */
    private static Bitmap bitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * The colour at (1, 1) is what tells the red and teal ad images apart.
     */
    private static int pixel(Drawable drawable) {
        return bitmap(drawable).getPixel(1, 1);
    }
}
