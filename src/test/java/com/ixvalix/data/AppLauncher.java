/*
 * Runs the app under Robolectric from the command line, with inputs taken from system properties.
 * It builds an AppHost on a data file, or on null when the data property is "none", and seeds a
 * device id if one is given. It then starts the splash screen and runs ten one-second steps with a
 * report after each. Next it replays the keys list, reporting after each entry, and finally saves
 * a screenshot and closes the host.
 */
package com.ixvalix.data;

import android.view.KeyEvent;

import com.ixvalix.data.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a TV would: mvn -q test -Dtest=AppLauncher [-Ddata=FILE|none] [-Ddevice=ID]
 * [-Dkeys=wait:10,down,enter,back] [-Dorientation=portrait] [-Dpng=target/screen.png].
 * Not a test: surefire's default patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // The portrait qualifiers swap the width and height of the class-level landscape config,
        // and are set before the host starts the first activity.
        if ("portrait".equals(System.getProperty("orientation"))) {
            RuntimeEnvironment.setQualifiers("w540dp-h960dp-port-xhdpi");
        }
        String data = System.getProperty("data", "stubs/data/sample.json");
        // A data value of "none" passes null rather than a file with that name; the splash tests
        // use null to make the backend unreachable.
        AppHost host = new AppHost("none".equals(data) ? null : new File(data), System.out);
        String device = System.getProperty("device", "");
        // The default empty id skips seeding, as the unknown-device splash test does.
        if (!device.isEmpty()) {
            host.seedDevice(device);
        }
        host.start(SplashActivity.class);
        // These ten steps always run before any key, each reported as "1 s" to "10 s".
        for (int second = 1; second <= 10; second++) {
            host.run(1000);
            host.report(second + " s");
        }
        // An empty keys property splits into one empty string, and blank entries such as the
        // middle of "down,,enter" take the continue branch. For example, "wait:10,down" runs 10
        // 000 and then presses d-pad down, reporting "wait:10" and then "down".
        for (String key : System.getProperty("keys", "").split(",")) {
            key = key.trim();
            if (key.startsWith("wait:")) {
                // substring(5) drops the "wait:" prefix; a non-numeric rest throws
                // NumberFormatException and ends the run.
                host.run(Long.parseLong(key.substring(5)) * 1000);
            } else if (!key.isEmpty()) {
                host.press(keyCode(key));
            } else {
                // This skips report below, so blank entries leave no trace in the output.
                continue;
            }
            host.report(key);
        }
        host.screenshot(new File(System.getProperty("png", "target/screen.png")));
        host.close();
    }

    /**
     * "enter" maps to the d-pad centre key. Any other unknown name throws, so a typo stops the run
     * before the keys after it.
     */
    private static int keyCode(String key) {
        switch (key) {
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "enter": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "back": return KeyEvent.KEYCODE_BACK;
            default: throw new IllegalArgumentException("unknown key: " + key);
        }
    }
}
