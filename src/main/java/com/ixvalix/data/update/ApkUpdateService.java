/*
 * Downloads an APK over HTTP on a background thread into the external storage root and then opens
 * the system installer for it. downFile streams the body to a file named from the package name and
 * the bean's version, and reports begin, whole-percent progress, cancel, error and finish through
 * the optional Handler. setCancelUpdateApk lets another thread stop the copy between reads. update
 * must come after a finished download with the same bean, because it rebuilds the same file name
 * for the install intent.
 */
package com.ixvalix.data.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.ixvalix.data.LyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkUpdateService {
    /**
     * What-codes sent to the handler; progress messages carry the percent in their Bundle under
     * "progress".
     */
    public static final int MSG_DOWN_APK_BEGIN = 1;
    public static final int MSG_UPDATE_DOWN_PROGRESS = 2;
    public static final int MSG_DOWN_APK_ERROR = 3;
    public static final int MSG_DOWN_APK_FINISH = 4;
    public static final int MSG_DOWN_APK_CANCEL = 5;
    Handler handler = null;
    String packageName = null;
    AppUpgradeBean appUpgradeBean = null;
    /**
     * Volatile because it is set from another thread and read by the download thread before each
     * chunk is written.
     */
    private volatile boolean cancelUpdateApk = false;
    private Context context;

    public ApkUpdateService(Context context, Handler handler, String packageName, AppUpgradeBean appUpgradeBean) {
        this.context = context;
        this.handler = handler;
        this.packageName = packageName;
        this.appUpgradeBean = appUpgradeBean;
    }

    public void setCancelUpdateApk(boolean cancelUpdateApk) {
        this.cancelUpdateApk = cancelUpdateApk;
    }

    /**
     * Returns at once and does all work on a new thread; with a null handler the download runs
     * without any messages.
     */
    public void downFile(final String url) {
        new Thread() {
            @Override
            public void run() {
                //向handler发送消息
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_DOWN_APK_BEGIN);
                }
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                // Asks the server not to compress the body, so the file is written exactly as
                // served.
                get.setHeader("Accept-Encoding", "identity");
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File file = new File(Environment.getExternalStorageDirectory(), packageName + appUpgradeBean.getAppversion() + ".apk");
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        int step = 0;
                        while ((ch = is.read(buf)) != -1) {
                            // Cancel is checked once per chunk, before the write; on cancel the
                            // partial file is closed and left on disk and the request is aborted.
                            if (cancelUpdateApk) {
                                if (handler != null) {
                                    handler.sendEmptyMessage(MSG_DOWN_APK_CANCEL);
                                }
                                fileOutputStream.close();
                                get.abort();
                                return;
                            }
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // Percent of the advertised length, truncated: with length 204800 and
                            // 1024-byte reads, the first chunk gives 0 and the second gives 1.
                            int progress = (int) ((count * 1.0 / length) * 100);

                            Log.e("jindu", progress + "");
                            // 更新进度
                            if (step + 1 <= progress) {
                                Message msg = Message.obtain();
                                msg.what = MSG_UPDATE_DOWN_PROGRESS;
                                Bundle data = new Bundle();
                                data.putInt("progress", progress);
                                msg.setData(data);
                                if (handler != null)
                                    handler.sendMessage(msg);//向handler发送信息
                                step = progress;
                            } else if (progress == 100) {
                                Message msg = Message.obtain();
                                msg.what = MSG_UPDATE_DOWN_PROGRESS;
                                Bundle data = new Bundle();
                                data.putInt("progress", progress);
                                msg.setData(data);
                                Log.e("jindu", "成功");
                                if (handler != null)
                                    handler.sendMessage(msg);//向handler发送信息
                            }
                        }
                    } else {
                        // A null body counts as an error and no file is created.
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_DOWN_APK_ERROR);
                        }
                        return;
                    }
                    // The finish message is sent only after the whole body has been written and
                    // the file flushed and closed.
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_DOWN_APK_FINISH);
                    }

                } catch (Exception e1) {
                    // Any failure in the request, the read or the write ends as a single error
                    // message.
                    e1.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_DOWN_APK_ERROR);
                    }
                }
            }
        }.start();
    }

    /**
     * 方法描述：update方法， 启动一个安装程序，弹出安装界面
     */
    public void update() {
        // Must match the name downFile wrote, so the bean's version must not change between the
        // two calls.
        File file = new File(Environment.getExternalStorageDirectory(), packageName + appUpgradeBean.getAppversion() + ".apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        // From Android N a file URI cannot be passed to another app, so a content URI from
        // FileProvider is used with read permission granted; the authority must match a provider
        // declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, LyConfig.APP_PACKAGE_NAME + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
