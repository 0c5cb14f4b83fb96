/*
 * Full-width dialog that announces a new version and lets the user start the update. The version
 * it shows comes from the bean given to setUpgradeAppUpgradeBean, which must be set before the
 * dialog is first shown because onCreate reads it. Tapping update calls startUpdate and then
 * dismisses the dialog. Releasing Back posts a cancel message to the handler, and the close icon
 * only dismisses.
 */
package com.ixvalix.data.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldavik.suoxing.client.R;

import java.util.ArrayList;

public class DownloadProgressDlg extends Dialog {
    /**
     * Receives the cancel message when Back is released; it must be non-null because the key
     * listener uses it without a check.
     */
    private Handler handler;
    private Context mContext;
    private AppUpgradeBean appUpgradeBean;
    LinearLayout body_layout;
    ArrayList<String> upgradeTips;
    TextView app_version_code;
    IDlgCallBack mCallBack;

    public DownloadProgressDlg(Context context, Handler handler, IDlgCallBack callBack) {
        super(context, R.style.TransDialogStyle);
        this.handler = handler;
        this.mContext = context;
        mCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加載彈出窗口布局
        setContentView(R.layout.dialog_update_apk);
        // Outside touches do not close it, and Back is consumed by the key listener below, so only
        // the update and close buttons dismiss it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        // Keeps the navigation bar hidden in immersive mode while the dialog is showing.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        //dialog宽度铺满屏幕
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        body_layout = findViewById(R.id.body_layout);
        app_version_code = window.findViewById(R.id.app_version_code);
        initUpgradeTipsView();

        final TextView btnUpdate = window.findViewById(R.id.tv_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.startUpdate();
                }
                dismiss();
            }
        });
        // On focus the background and text colour swap, so the button stands out when it is
        // reached with keys.
        btnUpdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnUpdate.setBackgroundResource(R.drawable.shape_ffd700_corner_4);
                    btnUpdate.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    btnUpdate.setBackgroundResource(R.drawable.shape_ffffffff__corner_4);
                    btnUpdate.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    // Back is consumed on both down and up so the dialog stays open; only the up
                    // event sends the cancel message, so one press sends it once.
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP)
                            handler.sendEmptyMessage(ApkUpdateService.MSG_DOWN_APK_CANCEL);
                        return true;
                    default:
                        return false;

                }
            }
        });

        ImageView ivClose = window.findViewById(R.id.close_btn);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void dismissDownloadDlg() {
        dismiss();
    }

    /**
     * Builds the title from the fixed "new version found" prefix plus "V" and the version, so
     * version 2.1 gives the prefix followed by V2.1; a null version leaves only the prefix. The
     * text view may be missing from the layout, hence the null check.
     */
    private void initUpgradeTipsView() {
        StringBuilder upgradeTitleSB = new StringBuilder("发现新版本 ");
        if (appUpgradeBean.getAppversion() != null) {
            upgradeTitleSB.append("V").append(appUpgradeBean.getAppversion());
        }

        if (null != app_version_code){
            app_version_code.setText(upgradeTitleSB.toString());
        }

    }


    public void setUpgradeTips(ArrayList<String> tips) {
        this.upgradeTips = tips;

    }

    public void setUpgradeAppUpgradeBean(AppUpgradeBean appUpgradeBean) {
        this.appUpgradeBean = appUpgradeBean;
    }

    /**
     * This dialog calls only startUpdate; cancelUpdate is never called here.
     */
    public interface IDlgCallBack {
        void cancelUpdate();

        void startUpdate();
    }
}
