/*
 * Robolectric tests of the splash start-up flow against an AppHost backed by editable sample data.
 * The tests check the order of status texts, which screen starts with which extras, registration
 * for an unknown device, backend-down and error replies with their buttons, and back during
 * start-up. host.started records the intents the app launches, which shows whether the splash
 * handed over and to where. Each test builds its own host, and close shuts it.
 */
package com.ixvalix.data.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.beldavik.suoxing.client.R;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ixvalix.data.AppHost;
import com.ixvalix.data.utils.SPUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class SplashActivityTest {
    /**
     * The sample data binds this device to hotel 1001.
     */
    private static final String BOUND = "1765900000001";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * Calling this again during a test rewrites the data under the same folder, and the running
     * host then serves the new data.
     */
    private File data(Consumer<JsonObject> edit) throws Exception {
        return AppHost.sampleData(tmp.getRoot(), edit);
    }

    private JsonObject hotel(JsonObject data) {
        return data.getAsJsonObject("hotels").getAsJsonObject("1001");
    }

    private String status() {
        return host.text(R.id.tv_status);
    }

    @Test
    public void boundDeviceEntersTheLandscapeScreenWithTheHotelsExtras() throws Exception {
        host = new AppHost(data(d -> { }), System.out);
        host.seedDevice(BOUND);
        host.start(SplashActivity.class);
        List<String> steps = new ArrayList<>();
        // A status is recorded only when it differs from the last one recorded and nothing has
        // started yet, so a text seen across many polls appears once. The first comparison is
        // against null, so the first text is always added.
        host.runUntil(30_000, () -> {
            if (host.started.isEmpty() && !status().equals(steps.isEmpty() ? null : steps.get(steps.size() - 1))) {
                steps.add(status());
            }
            return !host.started.isEmpty();
        });
        // These are the four steps in order; the last one is shown before the intent appears.
        assertEquals(Arrays.asList("正在初始化...", "获取系统设备ID...", "查询设备状态...", "恭喜，成功进入系统!"), steps);
        Intent main = host.started.get(0);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(BOUND, main.getStringExtra(MainActivity.DEVICE_IMEI));
        // When the hotel has coordinates, the city extra is the coordinate pair.
        assertEquals("121.4737,31.2304", main.getStringExtra(MainActivity.HOTEL_CITY));
        assertEquals(6, main.getIntExtra(MainActivity.HOTEL_BRAND, -1));
        assertEquals(0, main.getIntExtra(MainActivity.THEME_COLOR, -1));
        assertEquals(1001L, main.getLongExtra(MainActivity.HOTEL_ID, -1));
        assertEquals("G01", main.getStringExtra(MainActivity.GROUP_ID));
    }

    @Test
    public void portraitHotelWithoutCoordinatesGoesToThePortraitScreenWithItsCity() throws Exception {
        host = new AppHost(data(d -> {
            hotel(d).addProperty("direction", 2);
            // Removing latitude alone is enough to make the city extra fall back to "上海".
            hotel(d).remove("latitude");
        }), System.out);
        host.seedDevice(BOUND);
        host.start(SplashActivity.class);
        assertTrue(host.runUntil(30_000, () -> !host.started.isEmpty()));
        Intent portrait = host.started.get(0);
        assertEquals(MainPortraitActivity.class.getName(), portrait.getComponent().getClassName());
        assertEquals("上海", portrait.getStringExtra(MainPortraitActivity.HOTEL_CITY));
    }

    @Test
    public void unknownDeviceShowsItsSerialAndRetryEntersOnceBound() throws Exception {
        // Expected texts come from the resources, so they follow any change to the strings.
        String registration = RuntimeEnvironmentText.get(R.string.tv_regist);
        host = new AppHost(data(d -> { }), System.out);
        host.start(SplashActivity.class);
        assertTrue(host.runUntil(30_000, () -> registration.equals(status())));
        // No device was seeded, so the app generates an id and stores it under "SP_DEVICE_ID".
        String deviceId = SPUtils.getInstance().getString("SP_DEVICE_ID");
        assertFalse(deviceId.isEmpty());
        assertEquals(RuntimeEnvironmentText.get(R.string.tv_serial) + deviceId, host.text(R.id.tv_contact_phone));
        // Retry holds focus, so a bare centre press later hits it.
        assertTrue(host.activity().findViewById(R.id.tv_retry).isFocused());

        // the next start keeps the id made on the first
        host.press(KeyEvent.KEYCODE_BACK);
        // The second start shows the same serial, so the stored id is reused.
        assertTrue(host.activity().isFinishing());
        host.start(SplashActivity.class);
        assertTrue(host.runUntil(30_000, () -> registration.equals(status())));
        assertEquals(RuntimeEnvironmentText.get(R.string.tv_serial) + deviceId, host.text(R.id.tv_contact_phone));

        // Binding the generated id to hotel 1001 and pressing retry resets the status to the first
        // step at once.
        data(d -> d.getAsJsonObject("devices").addProperty(deviceId, 1001));
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("正在初始化...", status());
        assertTrue(host.runUntil(30_000, () -> !host.started.isEmpty()));
        assertEquals(deviceId, host.started.get(0).getStringExtra(MainActivity.DEVICE_IMEI));
    }

    @Test
    public void backendDownOffersReconnectAndCancel() throws Exception {
        // With null data the backend is unreachable, which produces the ConnectException text.
        host = new AppHost(null, System.out);
        host.seedDevice(BOUND);
        host.start(SplashActivity.class);
        String connectError = RuntimeEnvironmentText.get(R.string.error_state_ConnectException);
        assertTrue(host.runUntil(30_000, () -> connectError.equals(status())));
        assertEquals("重新连接", host.text(R.id.tv_retry));
        assertEquals("取消", host.text(R.id.tv_cancel));

        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down leaves the focus on retry, so centre reconnects; right then moves the focus to
        // cancel.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("正在初始化...", status());
        assertTrue(host.runUntil(30_000, () -> connectError.equals(status())));
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.activity().findViewById(R.id.tv_cancel).isFocused());
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.activity().isFinishing());
    }

    @Test
    public void errorReplyShowsItsMessageAndEmptyDataExits() throws Exception {
        host = new AppHost(data(d -> {
            // "lost" points to a missing hotel 999 and gets the server's message with a reconnect
            // button. "empty" points to 1002, which is JSON null, and gets "数据获取失败" with an exit
            // button instead.
            d.getAsJsonObject("devices").addProperty("lost", 999);
            d.getAsJsonObject("devices").addProperty("empty", 1002);
            d.getAsJsonObject("hotels").add("1002", JsonNull.INSTANCE);
        }), System.out);
        host.seedDevice("lost");
        host.start(SplashActivity.class);
        assertTrue(host.runUntil(30_000, () -> "酒店不存在：999".equals(status())));
        assertEquals("重新连接", host.text(R.id.tv_retry));

        // Back finishes the first splash before the device is reseeded and a second splash starts.
        host.press(KeyEvent.KEYCODE_BACK);
        host.seedDevice("empty");
        host.start(SplashActivity.class);
        assertTrue(host.runUntil(30_000, () -> "数据获取失败".equals(status())));
        assertEquals("退出", host.text(R.id.tv_retry));
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.activity().isFinishing());
        // Exit finishes the splash without starting any screen.
        assertTrue(host.started.isEmpty());
    }

    @Test
    public void backDuringTheStartUpStepsEndsThem() throws Exception {
        host = new AppHost(data(d -> { }), System.out);
        host.seedDevice(BOUND);
        Activity splash = host.start(SplashActivity.class);
        // Back at 1 500 destroys the splash. Another 10 000 leaves its status on the first step
        // with nothing started, so the pending steps do not go on.
        host.run(1_500);
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(splash.isDestroyed());
        host.run(10_000);
        assertEquals("正在初始化...", ((TextView) splash.findViewById(R.id.tv_status)).getText().toString());
        assertTrue(host.started.isEmpty());
    }

    /**
     * Reads strings from the running application's resources.
     */
    private static class RuntimeEnvironmentText {
        static String get(int id) {
            return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
        }
    }
}
