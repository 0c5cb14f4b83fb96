/*
 * Builds, for each updateApp call, a fresh main-looper handler that holds that call's download
 * service and progress dialog. Both are given the handler, so their messages come back to it. The
 * singleton itself keeps no state between calls.
 */
package com.ixvalix.data.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvalix.data.LyConfig;
import com.ixvalix.data.update.ApkUpdateService;
import com.ixvalix.data.update.AppUpgradeBean;
import com.ixvalix.data.update.DownloadProgressDlg;

/**
 * Joins the update dialog to the download: the dialog's update button starts
 * ApkUpdateService.downFile, a finished download starts the installer, and back in the dialog
 * stops the download and closes it.
 */
public class DownLoadUtils {
    private static final DownLoadUtils INSTANCE = new DownLoadUtils();

    private DownLoadUtils() {
    }

    public static DownLoadUtils get() {
        return INSTANCE;
    }

    public void updateApp(Activity activity, final AppUpgradeBean appUpgradeBean) {
        final UpdateHandler handler = new UpdateHandler();
        handler.service = new ApkUpdateService(activity, handler, LyConfig.APP_PACKAGE_NAME, appUpgradeBean);
        // The callbacks read handler.service only when a dialog button is pressed, so it just has
        // to be set before show.
        handler.dialog = new DownloadProgressDlg(activity, handler, new DownloadProgressDlg.IDlgCallBack() {
            @Override
            public void cancelUpdate() {
                handler.service.setCancelUpdateApk(true);
            }

            @Override
            public void startUpdate() {
                handler.service.downFile(appUpgradeBean.getUrl());
            }
        });
        handler.dialog.setUpgradeAppUpgradeBean(appUpgradeBean);
        handler.dialog.show();
    }

    private static class UpdateHandler extends Handler {
        ApkUpdateService service;
        DownloadProgressDlg dialog;

        UpdateHandler() {
            // Bound to the main looper, so handleMessage and the dialog calls run on the UI thread
            // whatever thread sends the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ApkUpdateService.MSG_DOWN_APK_FINISH:
                    service.update();
                    break;
                case ApkUpdateService.MSG_DOWN_APK_CANCEL:
                    service.setCancelUpdateApk(true);
                    dialog.dismissDownloadDlg();
                    break;
                // Any other message code is ignored here.
                default:
                    break;
            }
        }
    }
}
