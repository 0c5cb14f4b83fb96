/*
 * Shows the portrait home screen of a hotel display: logo, headline, scrolling notice, clock,
 * room-price fragment and brand ad images. start packs the hotel details into Intent extras, and
 * initData reads them back; if the device is in landscape, initData shows a six-second notice,
 * hands the same values to MainActivity and finishes. initView sets up views, the fragment, the
 * player and the animation, then starts a handler that refreshes time and date every second.
 * doBusiness sends three presenter requests whose results come back through showHotel, showBrand
 * and onGetAppNewVersionInfoSuccess, and onDestroy stops the clock, presenter, player and marquee.
 */
package com.ixvalix.data.activity;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.le.lepay.libs.ui.dp.ScaleImageView;
import com.le.lepay.libs.ui.dp.ScaleRelativeLayout;
import com.le.lepay.libs.ui.dp.ScaleTextView;
import com.le.lepay.libs.ui.rounded.RoundedImageView;
import com.ixvalix.data.LyConfig;
import com.ixvalix.data.base.MvpBaseActivity;
import com.ixvalix.data.fragment.RoomTypeFragment;
import com.ixvalix.data.model.BrandBody;
import com.ixvalix.data.model.HotelInfoBody;
import com.ixvalix.data.mvpPresenter.MainPresenter;
import com.ixvalix.data.mvpView.MainView;
import com.ixvalix.data.update.AppUpgradeBean;
import com.ixvalix.data.utils.DateUtl;
import com.ixvalix.data.utils.DownLoadUtils;
import com.ixvalix.data.utils.ThemeUtils;
import com.ixvalix.data.view.AniPlayer;
import com.ixvalix.data.view.MarqueeTextView;
import com.ixvalix.data.view.ScreenOrientationErrorCustom;
import com.beldavik.suoxing.client.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 竖屏模式
 */
public class MainPortraitActivity extends MvpBaseActivity<MainView, MainPresenter> implements MainView {

    private static final String TAG = "MainPortraitActivity";

    /**
     * Extra keys written by start and read back by initData; both sides must use the same key for
     * a value to arrive.
     */
    public static String HOTEL_BRAND = "hotel_brand";
    public static String DEVICE_IMEI = "device_imei";
    public static String THEME_COLOR = "theme_color";
    public static String HOTEL_CITY = "hotel_city";
    public static String HOTEL_ID = "hotel_id";
    public static String GROUP_ID = "group_id";

    //跑马灯
    private MarqueeTextView mMarqueeView;

    // 酒店标识
    private int brand;
    // 机器码
    private String imei;
    private String hotelCity;
    // 皮肤颜色
    private int colorTheme;
    /**
     * Filled from the extras in initData; hotelId also feeds getBrandSeries, and both are
     * forwarded unchanged to MainActivity on the landscape path.
     */
    private long hotelId;
    private String groupId;

    private ScaleImageView hotellog;
    private ScaleTextView hotelname,hoteltime,hoteldate;
    private RoundedImageView aniImageView;
    private ScaleRelativeLayout mContent;

    /**
     * 无背景情况下显示动画
     */
    AniPlayer aniPlayer;

    /**
     * Created in initView and given price data in showHotel, so showHotel relies on initView
     * having run first.
     */
    private RoomTypeFragment roomTypeFragment;


    /**
     * 入口函数
     *
     * @param context
     * @param imei        设备id
     * @param hotelCity   城市
     * @param hotelInfoBody 酒店信息
     */
    public static void start(Context context, String imei, String hotelCity, HotelInfoBody hotelInfoBody) {
        // Apart from imei and hotelCity, every value comes from hotelInfoBody, so a null body
        // throws here before any activity starts.
        Intent starter = new Intent(context, MainPortraitActivity.class);
        starter.putExtra(HOTEL_BRAND, hotelInfoBody.brand);
        starter.putExtra(DEVICE_IMEI, imei);
        starter.putExtra(HOTEL_CITY, hotelCity);
        starter.putExtra(THEME_COLOR, hotelInfoBody.colorScheme);
        starter.putExtra(HOTEL_ID, hotelInfoBody.hotelId);
        starter.putExtra(GROUP_ID, hotelInfoBody.groupId);
        context.startActivity(starter);
    }

    @Override
    @NonNull
    public MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);

        // If a key is absent, as when launched without start, getInt and getLong give 0 and
        // getString gives null.
        imei = bundle.getString(DEVICE_IMEI);
        brand = bundle.getInt(HOTEL_BRAND);
        hotelCity = bundle.getString(HOTEL_CITY);
        colorTheme = bundle.getInt(THEME_COLOR);
        hotelId  = bundle.getLong(HOTEL_ID);
        groupId  = bundle.getString(GROUP_ID);

        // Tests the current configuration, not the requested one; in landscape the same six values
        // go to MainActivity and this activity finishes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //显示提示到6秒
            ScreenOrientationErrorCustom.getInstance(this).show(6000);
            //进入横屏界面
            MainActivity.start(this, brand, imei, hotelCity, colorTheme, hotelId,groupId);
            finish();
        }
    }

    @Override
    public void initTheme() {
        // Uses the brand and colorTheme values that initData read from the extras.
        ThemeUtils.getInstance().setTheme(this, brand, colorTheme);
    }

    @Override
    public void initView(Bundle bundle, View view) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Views are looked up first because initPlayer and initAnimation use them.
        initView();

        // commit schedules the replace rather than running it at once, so the fragment's own views
        // may not exist yet when this method returns.
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        roomTypeFragment=new RoomTypeFragment();
        fTransaction.replace(R.id.container_room_type, roomTypeFragment);
        fTransaction.commit();

        initPlayer();

        initAnimation();

        //启动定时器，更新系统时间
        timeHandler.sendEmptyMessage(1);
    }

    private void initView(){
        hotellog = (ScaleImageView) findView(R.id.hotel_log);
        hotelname = (ScaleTextView) findView(R.id.hotel_name);
        hoteltime = (ScaleTextView) findView(R.id.hotel_time);
        hoteldate = (ScaleTextView) findView(R.id.hotel_date);
        aniImageView = (RoundedImageView) findView(R.id.imageView1);
        mMarqueeView = (MarqueeTextView) findView(R.id.mMarqueeView);
        mContent = (ScaleRelativeLayout) findView(R.id.rl_content_name);
    }

    private void initAnimation(){
        // The single Animation instance drives both the logo and the content block, so they slide
        // in together; 640 ms overrides the resource's duration.
        Animation slideInDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slidein_down);
        slideInDownAnimation.setDuration(640);
        hotellog.startAnimation(slideInDownAnimation);
        mContent.startAnimation(slideInDownAnimation);
    }

    private void initPlayer() {
        // The player is attached to the R.id.box layout; showBrand later resets it and feeds it
        // images, and onDestroy stops it.
        RelativeLayout rootView = findViewById(R.id.box);
        aniPlayer = new AniPlayer(this, rootView);
    }

    @Override
    public void onWidgetClick(View view) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * The three requests are independent: hotel info is keyed by the imei extra, and brand series
     * by brand and hotelId with a fixed 1.
     */
    @Override
    public void doBusiness() {
        // 版本升级检测
        getPresenter().getAppNewVersion();
        //获取该密钥下的酒店信息
        getPresenter().getHotelInfo(imei);
        //获取品牌相关的广告语图片
        getPresenter().getBrandSeries(brand,hotelId,1);
    }

    @Override
    public void showHotel(HotelInfoBody hotelInfoBody) {
        // A null body leaves the screen unchanged; otherwise headline, marquee text and room
        // prices come from the body, and the logo URL is derived from themeCode, with request
        // options built around the portrait brand drawable.
        if (hotelInfoBody != null) {
            hotelname.setText(hotelInfoBody.hotelHeadline);
            String content = hotelInfoBody.content;
            roomTypeFragment.setPriceData(hotelInfoBody.hotelPriceBrandLayoutResults);
            mMarqueeView.setText(content);
            mMarqueeView.startScroll();
            Glide.with(this).load(ThemeUtils.getInstance().getRealUrl(hotelInfoBody.themeCode))
                    .apply(ThemeUtils.getInstance().createRequestOptions(R.drawable.ic_normal_hotel_brand_portrait)).into(hotellog);
        }
    }

    @Override
    public void onCompleted(int requestCode) {

    }

    @Override
    public void onError(Throwable throwable, int errorCode) {

    }

    /**
     * 加载品牌宣传图片
     *
     * @param brandBody
     */
    @Override
    public void showBrand(BrandBody brandBody) {
        // Exactly one non-empty URL goes straight into the rounded image. Any other list resets
        // the player and loads each non-empty URL asynchronously, e.g. [a, "", b] starts two
        // loads. A single empty entry also takes the else branch: it resets the player and loads
        // nothing.
        if (brandBody != null) {
            final List<String> imgs = brandBody.ads;
            if (imgs != null && imgs.size() > 0) {
                if (imgs.size() == 1 && !TextUtils.isEmpty(imgs.get(0))) {
                    Glide.with(this).load(imgs.get(0)).apply(LyConfig.GlideOptions.radiusOption).into(aniImageView);
                } else {
                    aniPlayer.reInitAnimator();
                    for (int i = 0; i < imgs.size(); i++) {
                        if (!TextUtils.isEmpty(imgs.get(i))) {
                            // Copied into a final local so the callback can capture it; drawables
                            // reach addBitmap keyed by URL in arrival order, which may differ from
                            // list order.
                            final int index = i;
                            Glide.with(this).load(imgs.get(i)).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                    if (drawable != null) {
                                        aniPlayer.addBitmap(imgs.get(index), drawable);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showProgress(int progress) {

    }

    @Override
    public void showBindErrorInfo() {

    }

    @Override
    public int bindLayout() {
        return R.layout.acitivity_main_portrait;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, ending the self-reposting clock loop.
        timeHandler.removeCallbacksAndMessages(null);
        getPresenter().recoveryAll();
        if(aniPlayer!=null)
            aniPlayer.stop();
        if(mMarqueeView!=null)
            mMarqueeView.stopScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Restarts scrolling on every resume, including the first, which can run before showHotel
        // has set any text.
        if(mMarqueeView!=null)
            mMarqueeView.startScroll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * 应用更新
     *
     * @param appUpgradeBean
     */
    @Override
    public void onGetAppNewVersionInfoSuccess(AppUpgradeBean appUpgradeBean) {
        // getVerCode yields -1 when the package is missing, so then any appcode above -1 counts as
        // newer; e.g. installed 12 and server 13 starts the update.
        int version = getVerCode(this, LyConfig.APP_PACKAGE_NAME);
        if (appUpgradeBean != null && appUpgradeBean.getAppcode() > version && appUpgradeBean.getUrl() != null) {
            // From API 24, installs a VM policy built with no detections, replacing the current
            // one, before the update download begins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
            DownLoadUtils.get().updateApp(this, appUpgradeBean);
        }
    }


    /**
     * 下载文件判断
     * @return
     */
    private boolean isInstallerViewExist() {
        // True only when the first process returned by getRunningAppProcesses is named
        // com.android.packageinstaller after lowercasing.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        if (tasks != null && tasks.size() > 0) {
            if (tasks.get(0).processName.toLowerCase().equals("com.android.packageinstaller")) {
                return true;
            }
        }
        return false;
    }

    private void downloadAPK(String versionUrl, String versionName){
        // There is no separator before the version: versionName "2.1" yields
        // "com.beldavik.suoxing.client2.1.apk".
        String apkName = LyConfig.APP_PACKAGE_NAME + versionName + ".apk";
        // Queues a system download whose notification stays visible after completion, typed as an
        // APK so the package installer can open it.
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(versionUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Lvyue TV");
        request.setDescription("Lvyue TV新版安装包下载中...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
        }
        request.setMimeType("application/vnd.android.package-archive");
        request.setVisibleInDownloadsUi(true);
        long refernece = manager.enqueue(request);
        //保存ID
        SharedPreferences sPreferences = getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);
        // The download ID and file name are stored in the "downloadcomplete" preferences, the same
        // file in which SplashActivity resets isShowUpgrade.
        sPreferences.edit().putLong("refernece", refernece).commit();
        sPreferences.edit().putString("apkName", apkName).commit();
    }

    /**
     * Returns the installed versionCode, or -1 when the package is not found, because the
     * exception is swallowed.
     */
    public static int getVerCode(Context context, String packName) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    /**
     * Created during construction on the main thread, so it uses that thread's Looper. Each
     * message updates time and date, then posts message 1 again after 1000 ms, so one message
     * stays pending until onDestroy clears the queue.
     */
    private Handler timeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            hoteltime.setText(DateUtl.getTime());
            hoteldate.setText(DateUtl.getDate());
            //1秒钟更新一次
            timeHandler.sendEmptyMessageDelayed(1,1000);
        }
    };

}
