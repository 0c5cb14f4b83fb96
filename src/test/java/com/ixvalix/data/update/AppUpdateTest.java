package com.ixvalix.data.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavik.suoxing.client.R;
import com.google.gson.JsonObject;
import com.ixvalix.data.AppHost;
import com.ixvalix.data.activity.MainActivity;
import com.ixvalix.data.activity.SplashActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class AppUpdateTest {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private final byte[] apk = "PK\u0003\u0004 the 3.0.5 package".getBytes();

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    private void enterWithVersion(int version) throws Exception {
        Files.write(new File(tmp.getRoot(), "update.apk").toPath(), apk);
        host = new AppHost(AppHost.sampleData(tmp.getRoot(), d -> {
            JsonObject offered = new JsonObject();
            offered.addProperty("version", version);
            offered.addProperty("versionName", version == 305 ? "3.0.5" : "3.0.4");
            offered.addProperty("url", "files/update.apk");
            d.add("version", offered);
        }), System.out);
        host.seedDevice("1765900000001");
        host.start(SplashActivity.class);
        assertTrue(host.runUntil(30_000, () -> host.activity() instanceof MainActivity
                && ((TextView) host.activity().findViewById(R.id.hotel_name)).getText().length() > 0));
        host.run(1_000);
    }

    private File downloaded() {
        return new File(Environment.getExternalStorageDirectory(), "com.beldavik.suoxing.client3.0.5.apk");
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        enterWithVersion(305);
        assertEquals("发现新版本 V3.0.5", host.text(R.id.app_version_code));
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.runUntil(30_000, () -> !host.foreignIntents.isEmpty()));
        assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
        Intent installer = host.foreignIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(APK_TYPE, installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.beldavik.suoxing.client.fileprovider", installer.getData().getAuthority());
    }

    @Test
    public void sameVersionShowsNoDialogAndCloseDownloadsNothing() throws Exception {
        enterWithVersion(304);
        assertNull(host.dialog());
        host.close();

        enterWithVersion(305);
        ImageView close = host.dialog().findViewById(R.id.close_btn);
        ColorStateList unfocused = ((GradientDrawable) close.getDrawable().getCurrent()).getColor();
        host.press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(close.isFocused());
        assertNotEquals(unfocused, ((GradientDrawable) close.getDrawable().getCurrent()).getColor());
        ArrayList<View> words = new ArrayList<>();
        ((View) close.getParent()).findViewsWithText(words, "关闭", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, words.size());
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(host.dialog());
        host.run(3_000);
        assertFalse(downloaded().exists());
        assertTrue(host.foreignIntents.isEmpty());
    }

    @Test
    public void downloadCompleteOfTheStoredIdStartsTheInstaller() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = tmp.newFile("com.beldavik.suoxing.client3.0.5.apk");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/update.apk"));
        long id = downloads.enqueue(request);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        DownloadsProvider.path = file.getAbsolutePath();
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.android.packageinstaller";
        installer.activityInfo.name = "com.android.packageinstaller.InstallStart";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), APK_TYPE), installer);
        app.getSharedPreferences("downloadcomplete", 0).edit()
                .putLong("refernece", id).putString("apkName", file.getName()).commit();

        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1);
        app.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a failed download has no file to install
        DownloadManager.Request failed = new DownloadManager.Request(Uri.parse("http://127.0.0.1/update.apk"));
        long failedId = downloads.enqueue(failed);
        shadowOf(failed).setStatus(DownloadManager.STATUS_FAILED);
        app.getSharedPreferences("downloadcomplete", 0).edit().putLong("refernece", failedId).commit();
        app.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failedId));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        app.getSharedPreferences("downloadcomplete", 0).edit().putLong("refernece", id).commit();
        app.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals(APK_TYPE, install.getType());
        assertTrue(app.getSharedPreferences("downloadcomplete", 0).getBoolean("isShowUpgrade", false));
    }

    /** The system's download provider: where a finished download's file lies. */
    public static class DownloadsProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
