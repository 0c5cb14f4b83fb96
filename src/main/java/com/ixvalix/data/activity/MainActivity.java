/*
 * Drives a hotel display screen. start packs brand, device identifier, city, colour theme, hotel
 * id and group id into intent extras, and initData reads them back. The screen then gets a
 * room-type fragment, a sliding logo header and a clock that refreshes every second. doBusiness
 * asks the presenter for an update check, the hotel info for this device and the brand series;
 * showHotel and showBrand put results on screen, and onGetAppNewVersionInfoSuccess starts an
 * update when the server's version code is higher. onDestroy stops the clock, presenter, image
 * player and marquee.
 */
package com.ixvalix.data.activity;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.le.lepay.libs.ui.dp.ScaleImageView;
import com.le.lepay.libs.ui.dp.ScaleLinearLayout;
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
import com.beldavik.suoxing.client.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainActivity extends MvpBaseActivity<MainView, MainPresenter> implements MainView {
    private static final String TAG = "MainActivity";
    private              String imei;
    private              int    brand;
    private              String hotelCity;
    private              int    colorTheme;
    private              long   hotelId;
    private              String groupId;

    /**
     * Extra keys shared by both start overloads and initData; a key changed on one side only would
     * make initData read defaults.
     */
    public static String THEME_COLOR = "theme_color";
    public static String HOTEL_CITY  = "hotel_city";
    public static String DEVICE_IMEI = "device_imei";
    public static String HOTEL_BRAND = "hotel_brand";
    public static String HOTEL_ID    = "hotel_id";
    public static String GROUP_ID    = "group_id";

    /**
     * Created in initPlayer over the R.id.box view; showBrand feeds it images when the brand has
     * more than one ad.
     */
    AniPlayer           aniPlayer;

    private RoomTypeFragment roomTypeFragment;
    private RoundedImageView aniImageView;
    private ScaleTextView    hotelname;
    private ScaleTextView    hoteltime;
    private ScaleTextView    hoteldate;
    private ScaleImageView   hotellog;
    private ScaleLinearLayout     mContent;
    private ScaleLinearLayout     lydate;
    private MarqueeTextView  mMarqueeView;

    /**
     * bodyResult must be non-null, since its fields are read directly.
     */
    public static void start(Context context, String imei, String hotelCity, HotelInfoBody bodyResult) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(HOTEL_BRAND, bodyResult.brand);
        intent.putExtra(DEVICE_IMEI, imei);
        intent.putExtra(HOTEL_CITY, hotelCity);
        intent.putExtra(THEME_COLOR, bodyResult.colorScheme);
        intent.putExtra(HOTEL_ID, bodyResult.hotelId);
        intent.putExtra(GROUP_ID, bodyResult.groupId);
        context.startActivity(intent);
    }

    /**
     * Same extras as the overload above. hotelId is put as a long, which matches the getLong in
     * initData.
     */
    public static void start(Context context, int brand, String imei, String hotelCity, int themeCode, long hotelId, String groupId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(HOTEL_BRAND, brand);
        intent.putExtra(DEVICE_IMEI, imei);
        intent.putExtra(HOTEL_CITY, hotelCity);
        intent.putExtra(THEME_COLOR, themeCode);
        intent.putExtra(HOTEL_ID, hotelId);
        intent.putExtra(GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        return R.layout.suoxing_main;
    }

    @NonNull
    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    @Override
    public void onCompleted(int requestCode) {
    }
    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // Keys missing from the bundle give Bundle defaults: null for the strings, 0 for brand,
        // colorTheme and hotelId.
        imei = bundle.getString(DEVICE_IMEI);
        brand = bundle.getInt(HOTEL_BRAND);
        hotelCity = bundle.getString(HOTEL_CITY);
        colorTheme = bundle.getInt(THEME_COLOR);
        hotelId = bundle.getLong(HOTEL_ID);
        groupId = bundle.getString(GROUP_ID);
    }


    @Override
    public void initTheme() {
        // Reads brand and colorTheme, so it only gives the intended theme after initData has
        // filled them.
        ThemeUtils.getInstance().setTheme(this, brand, colorTheme);
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        // Views are looked up first, because initAnimation and the clock handler use hotellog,
        // mContent, hoteltime and hoteldate.
        initView();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        roomTypeFragment = new RoomTypeFragment();
        // The fragment is kept in a field so showHotel can pass it price data later.
        transaction.replace(R.id.container_room_type, roomTypeFragment);
        transaction.commit();

        initPlayer();
        initAnimation();
        // Starts the clock loop: the handler runs at once, then re-posts itself every second.
        timeHandler.sendEmptyMessage(1);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        hotelname = (ScaleTextView) findView(R.id.hotel_name);
        hoteltime = (ScaleTextView) findView(R.id.hotel_time);
        hoteldate = (ScaleTextView) findView(R.id.hotel_date);
        lydate = (ScaleLinearLayout) findView(R.id.ly_date);
        aniImageView = (RoundedImageView) findView(R.id.imageView1);
        mMarqueeView = (MarqueeTextView) findView(R.id.mMarqueeView);
        hotellog = (ScaleImageView) findView(R.id.hotel_log);
        mContent = (ScaleLinearLayout) findView(R.id.rl_content_name);
    }

    /**
     * 初始化动画
     */
    private void initAnimation() {
        //View位移动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slidein_down);
        // Overrides the duration from the XML resource. One Animation object is started on both
        // views, so the logo and the name block slide in together.
        animation.setDuration(640);
        hotellog.startAnimation(animation);
        mContent.startAnimation(animation);
    }

    private void initPlayer() {
        aniPlayer = new AniPlayer(this, findViewById(R.id.box));
    }

    @Override
    public void doBusiness() {
        // Three independent requests to the presenter built in createPresenter. The 0 passed to
        // getBrandSeries is kept as is.
        getPresenter().getAppNewVersion();
        getPresenter().getHotelInfo(imei);
        getPresenter().getBrandSeries(brand, hotelId, 0);
    }

    @Override
    public void onWidgetClick(View view) {

    }

    @Override
    public void onError(Throwable throwable, int errorCode) {

    }

    @Override
    public void showBindErrorInfo() {

    }

    @Override
    public void showProgress(int progress) {

    }

    @Override
    public void showHotel(HotelInfoBody hotelResult) {
        // A null result leaves whatever is already on screen untouched.
        if (hotelResult == null) {
            return;
        }
        //酒店名
        hotelname.setText(hotelResult.hotelHeadline);
        //酒店提示
        String hotelTip = hotelResult.content;
        //酒店和房间信息
        roomTypeFragment.setPriceData(hotelResult.hotelPriceBrandLayoutResults);

        // Scrolling is started here once the text is known; onResume starts it again after the
        // screen comes back.
        mMarqueeView.setText(hotelTip);
        mMarqueeView.startScroll();

        // The logo URL comes from the hotel's themeCode through ThemeUtils, with request options
        // built around the landscape brand drawable.
        Glide.with(MainActivity.this)
                .load(ThemeUtils.getInstance().getRealUrl(hotelResult.themeCode))
                .apply(ThemeUtils.getInstance().createRequestOptions(R.drawable.ic_normal_hotel_brand_landscape))
                .into(hotellog);
    }

    /**
     * 首页品牌形象
     *
     * @param bodyResult
     */
    @Override
    public void showBrand(BrandBody bodyResult) {
        if (bodyResult == null) {
            return;
        }

        // Final so the anonymous Glide targets below can read it when their images arrive.
        final List<String> imgs = bodyResult.ads;

        if (imgs != null && imgs.size() > 0) {
            // Exactly one non-empty URL is shown as a still image with the shared Glide options.
            // Any other non-empty list goes to the player: ["a","","b"] resets it and loads a and
            // b, skipping index 1, while a single empty string [""] only resets it.
            if (imgs.size() == 1 && !TextUtils.isEmpty(imgs.get(0))) {
                Glide.with(MainActivity.this)
                        .load(imgs.get(0))
                        .apply(LyConfig.GlideOptions.radiusOption)
                        .into(aniImageView);
            } else {
                // Reset before loading, so images from an earlier showBrand call are not mixed
                // with the new set.
                aniPlayer.reInitAnimator();
                for (int i = 0; i < imgs.size(); i++) {
                    if (!TextUtils.isEmpty(imgs.get(i))) {
                        // Copied into a final local for the anonymous target. Loads finish
                        // asynchronously, so images may be added to the player in a different
                        // order than the list.
                        final int index = i;
                        Glide.with(MainActivity.this)
                                .load(imgs.get(i))
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        if (resource != null) {
                                            aniPlayer.addBitmap(imgs.get(index), resource);
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending clock message, so the self-posting loop ends and no longer writes to
        // this activity's views.
        timeHandler.removeCallbacksAndMessages(null);
        getPresenter().recoveryAll();
        if (aniPlayer != null)
            aniPlayer.stop();
        if (mMarqueeView != null) {
            mMarqueeView.stopScroll();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume here paired with onPause below.
        MobclickAgent.onResume(this);

        if (mMarqueeView != null) {
            mMarqueeView.startScroll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onGetAppNewVersionInfoSuccess(AppUpgradeBean body) {
        // getVerCode gives -1 when the package is not installed, so any appcode of 0 or more then
        // counts as newer. With 12 installed, appcode 13 triggers the update and appcode 12 does
        // nothing.
        int currVersioncode = getVerCode(this, LyConfig.APP_PACKAGE_NAME);
        if (body != null && body.getAppcode() > currVersioncode) {
            if (body.getUrl() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                DownLoadUtils.get().updateApp(this, body);
            }
        }
    }

    //升级时，判断是否在安装
    private boolean isInstallerViewExist() {
        boolean result = false;

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

        if (list != null && list.size() > 0 && list.get(0).processName.
                toLowerCase().equals("com.android.packageinstaller")) {
            result = true;
        }
        return result;
    }

    /**
     * 文件下载
     */
    private void downloadAPK(String url, String version) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        String apkname = LyConfig.APP_PACKAGE_NAME + version + ".apk";

        request.setTitle("Hotel Screen");
        request.setDescription("Hotel Screen新版安装包下载中...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }
        // 通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //作用：是否显示系统下载通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner(); //作用： 是否允许系统扫描下载后的文件
        }
        // 下载的类型
        request.setMimeType("application/vnd.android.package-archive"); //作用:可以作为过滤器过滤掉不能下载的类型。
        // 是否显示或隐藏
        request.setVisibleInDownloadsUi(true); //作用：设置下载用户界面是否可见

        // 添加请求到队列
        long reference = downloadManager.enqueue(request);

        // 把当前下载的ID保存起来
        SharedPreferences sPreferences = getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);
        sPreferences.edit().putLong("refernece", reference).commit();
        sPreferences.edit().putString("apkName", apkname).commit();
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, which
     * is the main thread, and may touch views. Every message, whatever its what value, updates
     * time and date, then queues the next tick one second later.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hoteltime.setText(DateUtl.getTime());
            hoteldate.setText(DateUtl.getDate());

            timeHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    /**
     * Returns the installed versionCode of packageName, or -1 when the package manager cannot find
     * it.
     */
    public static int getVerCode(Context context, String packageName) {
        int verCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            verCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

}
