/*
 * Reacts to a DownloadManager completion broadcast by opening the system installer for the
 * downloaded APK. It acts only when the finished id equals the id stored in the "downloadcomplete"
 * preferences and an apk name is stored there too. It then resolves a file path for the download,
 * starts the install activity and sets "isShowUpgrade" to true.
 */
package com.ixvalix.data.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class UpdataBroadcastReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the extra is missing, while the stored id defaults to 0, so a broadcast without
        // an id never matches.
        long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        //获取Preferences,通过downloadcomplete的文件名来获取Preferences的句柄
        SharedPreferences sPreferences = context.getSharedPreferences(
                "downloadcomplete", Context.MODE_PRIVATE);
        //获取存储的下载引用
        long refernece = sPreferences.getLong("refernece", 0);
        String apkName = sPreferences.getString("apkName",null);
        if(!(refernece == completeDownLoadId&&apkName!=null)){
            return ;
        }
        DownloadManager downloadManager= (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Intent install = new Intent(Intent.ACTION_VIEW);
        String path = getFilePath(context,downloadManager.getUriForDownloadedFile(completeDownLoadId));
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        install.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        // Needed because a receiver's context has no task to start an activity in.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the installer only if some app can handle the intent, and only then writes the
        // flag.
        if (install.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(install);
            sPreferences.edit().putBoolean("isShowUpgrade",true).commit();
        } else {
            Log.i("no","");
        }

    }

    /**
     * Returns "" for a null URI or when no column in the first row holds a value containing
     * ".apk", and falls back to the URI's own path when the query returns no cursor.
     */
    public static String getFilePath(Context context, Uri uri) {
        String path = "";
        // A failed or cancelled download has no file.
        if (uri == null) {
            return path;
        }

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            // 查找值中含有 .apk 的列
            int column_index = -1;
            // The path column is found by its content rather than its name: the first column whose
            // text contains ".apk", ignoring case.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String data = cursor.getString(i);
                if (data != null && data.toLowerCase().contains(".apk")) {
                    column_index = i;
                    break;
                }
            }

            if (column_index != -1) {
                path = cursor.getString(column_index);
            }
            cursor.close();
        } else {
            path = uri.getPath();
        }

        return path;
    }

}
