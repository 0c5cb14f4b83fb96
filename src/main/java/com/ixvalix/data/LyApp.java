/*
 * Android Application subclass that stores itself as a static instance when the process starts. It
 * then hands its context to the app's helper singletons, sets up Umeng analytics and selects the
 * online server URLs.
 */
package com.ixvalix.data;

import android.app.Application;

import com.le.lepay.libs.ui.AppContextProvider;
import com.ixvalix.data.http.CommParamsInterceptorUtil;
import com.ixvalix.data.utils.Axis;
import com.ixvalix.data.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class LyApp extends Application {
    private  static final String TAG = "LyApp";
    private static      LyApp    sInstance;
    public static LyApp getInstance() {
        return sInstance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls below, so anything they reach that calls getInstance gets this
        // object instead of null.
        sInstance = this;
        CommParamsInterceptorUtil.init(this);
        AppContextProvider.init(this);
        Axis.init(this);
        Utils.init(this);
        //初始化友盟组件化基础库
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        //捕获未处理的异常
        MobclickAgent.setCatchUncaughtExceptions(true);
        //开启调试模式
        MobclickAgent.setDebugMode(true);

        LyConfig.initUrl("online");
    }
}
