package com.ixvalix.data;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvalix.data.http.CommParamsInterceptorUtil;
import com.ixvalix.data.utils.SPUtils;
import com.ixvalix.data.utils.ThemeUtils;
import com.ixvalix.data.view.ScreenOrientationErrorCustom;
import com.le.lepay.libs.ui.AppContextProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import backend.BackendStub;
import okhttp3.OkHttpClient;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The host's part under Robolectric: the backend stand-in, the clock (main looper and RxJava's
 * computation scheduler advance together), activities started as Android starts them, and remote
 * keys for the window in front.
 */
public class AppHost {
    private static final long TICK_MS = 20;
    private static final Logger OKHTTP_LOG = Logger.getLogger(OkHttpClient.class.getName());
    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendStub backend;
    public final TestScheduler rxClock = new TestScheduler();
    /** The intents of the activities the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /** Intents that no activity of the app takes, such as the installer's. */
    public final List<Intent> foreignIntents = new ArrayList<>();
    private ActivityController<? extends Activity> current;
    private final PrintStream out;
    private int toastsSeen;
    private String lastReport;

    /**
     * dataFile null: the backend is down (its URLs point at a closed local port).
     */
    public AppHost(File dataFile, PrintStream out) throws IOException {
        this.out = out;
        freshProcess(app);
        // a TV: remote keys, no touch
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // frames at 60 per second of the app's clock, only as that clock advances
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        RxJavaHooks.setOnComputationScheduler(scheduler -> rxClock);
        // the app logs every request and reply body; the screens are what this host prints
        OKHTTP_LOG.setLevel(Level.WARNING);
        backend = dataFile == null ? null : new BackendStub(dataFile);
        String url = backend != null ? backend.baseUrl() : "http://127.0.0.1:" + closedPort() + "/";
        LyConfig.BASE_URL = url;
        LyConfig.BASE_URL_M = url;
        // the logos' host, too, is the stand-in: "files/<themeCode>.png" beside the data file
        try {
            Field logo = ThemeUtils.class.getDeclaredField("templateUrl");
            logo.setAccessible(true);
            logo.set(ThemeUtils.getInstance(), url + "files/logo.png");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric makes a new LyApp for each test in one JVM: the app's singletons that keep the
     * first context they got are cleared and set up again, as in a new process.
     */
    public static void freshProcess(Application app) {
        try {
            for (Class<?> type : new Class<?>[]{SPUtils.class, CommParamsInterceptorUtil.class, ScreenOrientationErrorCustom.class, ThemeUtils.class}) {
                Field field = type.getDeclaredField(type == SPUtils.class ? "sInstance" : type == ThemeUtils.class ? "singleton" : "instance");
                field.setAccessible(true);
                field.set(null, null);
            }
            Field context = AppContextProvider.class.getDeclaredField("sContext");
            context.setAccessible(true);
            context.set(null, app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CommParamsInterceptorUtil.init(app);
    }

    /**
     * The sample data with its ad images copied into dir, changed by edit, as dir/data.json.
     */
    public static File sampleData(File dir, Consumer<JsonObject> edit) throws IOException {
        File sample = new File("stubs/data/sample.json");
        for (File file : sample.getParentFile().listFiles()) {
            if (file.getName().endsWith(".png")) {
                Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(sample.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        File file = new File(dir, "data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** As a device that ran before with this id. */
    public void seedDevice(String deviceId) {
        SPUtils.getInstance().put("SP_DEVICE_ID", deviceId);
    }

    public Activity start(Class<? extends Activity> activity) {
        current = Robolectric.buildActivity(activity, new Intent(app, activity)).setup();
        report("start");
        return current.get();
    }

    /** Lets the app run for the given time: looper, RxJava timers, background replies. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += TICK_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
            rxClock.advanceTimeBy(TICK_MS, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(4);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            handOver();
        }
    }

    /** Runs until the condition holds or the time is up; true when it held. */
    public boolean runUntil(long maxMillis, BooleanSupplier condition) {
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 100) {
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** Starts the activities the app asked for; the one before stops, or goes if it finished. */
    private void handOver() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                foreignIntents.add(next);
                out.println("   intent for another app: " + next + " type=" + next.getType());
                continue;
            }
            started.add(next);
            ActivityController<? extends Activity> before = current;
            before.pause();
            try {
                current = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), next).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            before.stop();
            if (before.get().isFinishing()) {
                before.destroy();
            }
            out.println("   started " + component.getShortClassName());
        }
        if (current != null && current.get().isFinishing() && !current.get().isDestroyed()) {
            current.pause().stop().destroy();
            out.println("   " + current.get().getClass().getSimpleName() + " finished: the app has left");
        }
    }

    public Activity activity() {
        return current.get();
    }

    /** The dialog in front of the activity, if one shows. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private Window frontWindow() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow() : activity().getWindow();
    }

    /** A remote key, down and up, to the window in front; arrows move the focus as a device does. */
    public void press(int keyCode) {
        Window window = frontWindow();
        Window.Callback target = window.getCallback();
        View root = window.getDecorView();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        if (!target.dispatchKeyEvent(down)) {
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = root.findFocus();
            if (direction != 0 && focused == null) {
                root.restoreDefaultFocus();
            } else if (direction != 0) {
                View next = FocusFinder.getInstance().findNextFocus((ViewGroup) root, focused, direction);
                if (next != null) {
                    next.requestFocus(direction);
                }
            }
        }
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(TICK_MS);
    }

    /** The text of a view in the window in front, or null when it is not shown. */
    public String text(int id) {
        View view = frontWindow().getDecorView().findViewById(id);
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    /** Prints the screen in front and the visible text views (id: text; * marks the focus). */
    public void report(String step) {
        Dialog dialog = dialog();
        StringBuilder screen = new StringBuilder(activity().getClass().getSimpleName()
                + (activity().isFinishing() ? " (finished)" : "") + (dialog != null ? " + dialog" : "") + "\n");
        printTexts(activity().getWindow().getDecorView(), "   ", screen);
        if (dialog != null) {
            printTexts(dialog.getWindow().getDecorView(), "   dialog ", screen);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            printTexts(toasts.get(toastsSeen).getView(), "   toast ", screen);
        }
        if (!screen.toString().equals(lastReport)) {
            out.print("== " + step + ": " + screen);
            lastReport = screen.toString();
        }
    }

    private void printTexts(View view, String prefix, StringBuilder screen) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            screen.append(prefix).append(view.isFocused() ? "*" : "").append(id).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), prefix, screen);
            }
        }
    }

    /** Draws the screen in front, and a dialog over it, into a PNG. */
    public void screenshot(File png) throws IOException {
        View decor = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog() != null) {
            View dialogView = dialog().getWindow().getDecorView();
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("   screenshot: " + png);
    }

    public void close() {
        if (current != null && !current.get().isDestroyed()) {
            current.pause().stop().destroy();
        }
        if (backend != null) {
            backend.stop();
        }
        RxJavaHooks.reset();
        freshProcess(app);
    }
}
