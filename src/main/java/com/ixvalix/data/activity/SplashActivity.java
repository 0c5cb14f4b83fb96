/*
 * Runs the startup sequence: it keeps a device ID in SPUtils, asks the presenter for the hotel
 * bound to it, and opens the portrait or landscape home screen. initDevice resets the status views
 * and chains delayed steps about one second apart on mHandler, from checkPermission through
 * setGetDeviceId and setQueryDevice to getHotelInfo. Replies arrive through showHotel,
 * showBindErrorInfo or onError, which either move on to gotoMainActivity after another second or
 * switch the buttons into one of three error layouts. onDestroy removes any steps still pending.
 */
package com.ixvalix.data.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.le.lepay.libs.ui.dp.ScaleButton;
import com.ixvalix.data.base.MvpBaseActivity;
import com.ixvalix.data.model.BrandBody;
import com.ixvalix.data.model.HotelInfoBody;
import com.ixvalix.data.mvpPresenter.MainPresenter;
import com.ixvalix.data.mvpView.MainView;
import com.ixvalix.data.update.AppUpgradeBean;
import com.ixvalix.data.utils.PermissionUtils;
import com.ixvalix.data.utils.SPUtils;
import com.ixvalix.data.utils.TimeUtils;
import com.beldavik.suoxing.client.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 入口界面，负责拿到设备ID，获取酒店详情，
 * 并根据注册码（Device Id）检测系统 跳转到相应的首页
 */

public class SplashActivity extends MvpBaseActivity<MainView, MainPresenter> implements MainView {
    private static final String TAG = "SplashActivity";
    /**
     * Matched in onRequestPermissionsResult, which then checks that every entry of appPermissions
     * is granted.
     */
    public static final int REQUEST_APP_PERMISSION_CODE = 101;
    private static String[] appPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    // 状态
    TextView mTvStatus;
    // 重试
    ScaleButton mTvRetry;
    // 退出
    ScaleButton mTvCancel;
    // 联系人
    TextView mContactPhone;
    // 延时任务
    Handler mHandler = new Handler();

    /**
     * Set in setGetDeviceId; used for the hotel query, shown in the not-registered text and passed
     * to the next screen.
     */
    String mDeviceId;

    @Override
    public int bindLayout() {
        return R.layout.activity_splash;
    }

    @Override
    @NonNull
    public MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    @Override
    public void onCompleted(int requestCode) {

    }

    @Override
    public void onError(Throwable throwable, int errorCode) {
        // getMessage may be null; showNetErrorView then falls back to its default text.
        showNetErrorView(throwable.getMessage());
    }

    @Override
    public void onGetAppNewVersionInfoSuccess(AppUpgradeBean appUpgradeBean) {

    }

    @Override
    public void showProgress(int progress) {

    }

    @Override
    public void showHotel(HotelInfoBody hotelInfoBody) {
        // Coordinates win over city: when longitude and latitude are both non-empty the string is
        // "longitude,latitude", e.g. 121.4 and 31.2 give "121.4,31.2". Otherwise city is appended,
        // and a null city becomes "null". A null body shows a fatal error whose button exits.
        if (hotelInfoBody != null) {
            StringBuilder city = new StringBuilder();
            if (!TextUtils.isEmpty(hotelInfoBody.longitude) && !TextUtils.isEmpty(hotelInfoBody.latitude)) {
                city.append(hotelInfoBody.longitude);
                city.append(",");
                city.append(hotelInfoBody.latitude);
            } else {
                city.append(hotelInfoBody.city);
            }

            setLoginInSystem(hotelInfoBody, city.toString());
        } else {
            showOtherError("数据获取失败");
        }
    }

    @Override
    public void showBrand(BrandBody brandBody) {

    }



    @Override
    public void showBindErrorInfo() {
        showTvNotRegist();
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Resets isShowUpgrade to false each time this screen builds its views.
        SharedPreferences sPreferences = getSharedPreferences("downloadcomplete", MODE_PRIVATE);
        sPreferences.edit().putBoolean("isShowUpgrade" , false).commit();
        mTvStatus = view.findViewById(R.id.tv_status);
        mTvRetry = view.findViewById(R.id.tv_retry);
        mTvCancel = view.findViewById(R.id.tv_cancel);
        mContactPhone = view.findViewById(R.id.tv_contact_phone);

        // The activity itself is the first listener, routing clicks to onWidgetClick; the error
        // layouts later replace the retry button's listener.
        mTvRetry.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

        // Focus swaps background and text colour so the focused button stands out; retry returns
        // to dark text on a light shape, while cancel keeps white text throughout.
        mTvRetry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mTvRetry.setBackgroundResource(R.drawable.shape_ffd700_corner_4);
                    mTvRetry.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    mTvRetry.setBackgroundResource(R.drawable.shape_ffffffff__corner_4);
                    mTvRetry.setTextColor(Color.parseColor("#333333"));
                }
            }
        });

        mTvCancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mTvCancel.setBackgroundResource(R.drawable.shape_ffd700_corner_4);
                    mTvCancel.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    mTvCancel.setBackgroundResource(R.drawable.shape_ff333333__corner_4);
                    mTvCancel.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
    }


    //重置到初始状态
    private void showInitView() {
        // Hides both buttons and the contact line; the caller sets the status text.
        mTvStatus.setVisibility(View.VISIBLE);
        mTvRetry.setVisibility(View.GONE);
        mTvCancel.setVisibility(View.GONE);
        mContactPhone.setVisibility(View.GONE);
    }

    /**
     * A null or empty message falls back to a default. Retry gets mNetErrorListener, which also
     * reruns initDevice, and cancel keeps the activity listener that leads to onBackPressed.
     */
    private void showNetErrorView(String errMessage) {
        String errMsg = TextUtils.isEmpty(errMessage)?"网络异常":errMessage;
        mTvStatus.setText(errMsg);
        mTvRetry.setVisibility(View.VISIBLE);
        mTvCancel.setVisibility(View.VISIBLE);
        mContactPhone.setVisibility(View.GONE);
        mTvRetry.setText("重新连接");
        mTvRetry.setOnClickListener(mNetErrorListener);
        mTvCancel.setText("取消");
    }

    /**
     * 没有注册时，显示系统出错
     */
    private void showTvNotRegist() {
        // Appends the device ID to the serial label so it can be read off the screen; cancel stays
        // hidden because initDevice ran showInitView first.
        mTvStatus.setText(getResources().getString(R.string.tv_regist));
        mContactPhone.setText(getResources().getString(R.string.tv_serial) + mDeviceId);
        mContactPhone.setVisibility(View.VISIBLE);
        mTvRetry.setVisibility(View.VISIBLE);
        //设置焦点
        mTvRetry.requestFocus();
        mTvRetry.setOnClickListener(mNetErrorListener);
        mTvRetry.setText("重试");
    }

    /**
     * 其他系统错误，退出应用
     */
    private void showOtherError(String errMessage) {
        // Fatal path: the retry button is relabelled and rewired to mCancelListener, so pressing
        // it leaves the app.
        mTvStatus.setText(errMessage);
        mContactPhone.setVisibility(View.VISIBLE);
        mContactPhone.setText("客服电话：400-000-0000");
        mTvCancel.setVisibility(View.GONE);
        mTvRetry.setVisibility(View.VISIBLE);
        mTvRetry.setOnClickListener(mCancelListener);
        mTvRetry.setText("退出");
    }

    @Override
    public void doBusiness() {
        initDevice();
    }

    @Override
    public void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.tv_retry:
                initDevice();
                break;
            case R.id.tv_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化设备
     */
    private void initDevice() {
        // 出始化系统
        showInitView();
        mTvStatus.setText("正在初始化...");
        // Each retry posts a fresh chain of steps starting here, one second after the status text
        // is set.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 开始检查权限
                checkPermission();
            }
        }, 1000);
    }

    private void checkPermission() {
        // Requests nothing and goes straight to the delayed device-ID step.
        setJumpToDeviceCheck();
    }

    /**
     * 延时获取设备ID
     */
    private void setJumpToDeviceCheck() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setGetDeviceId();
            }
        }, 1000);
    }

    /**
     * 如果没有设备ID 用时间戳替代，同时存储到本地以备下次检查使用
     */
    private void setGetDeviceId() {
        // On first run no ID is stored, so the current time in milliseconds becomes the ID, e.g.
        // "1234567890123", and is saved; later runs reuse it.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("SP_DEVICE_ID"))) {
            mDeviceId = String.valueOf(TimeUtils.getNowMills());
            SPUtils.getInstance().put("SP_DEVICE_ID", mDeviceId);
        } else {
            mDeviceId = SPUtils.getInstance().getString("SP_DEVICE_ID");
        }

        mTvStatus.setText("获取系统设备ID...");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mDeviceId)) {
                    showOtherError("获取设备序列号失败，无法进入系统！");
                } else {
                    setQueryDevice();
                }
            }
        }, 1000);
    }


    /**
     * 查询设备
     */
    private void setQueryDevice() {
        mTvStatus.setText("查询设备状态...");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryTvData();
            }
        }, 1000);
    }

    /**
     * 查询设备数据
     */
    private void queryTvData() {
        // The reply comes back through showHotel, showBindErrorInfo or onError.
        getPresenter().getHotelInfo(mDeviceId);
    }


    /**
     * 以设备状态成功：跳转
     *
     * @param hotelInfoBody
     * @param hotelCity
     */
    private void setLoginInSystem(HotelInfoBody hotelInfoBody, String hotelCity) {
        mTvStatus.setText("恭喜，成功进入系统!");
        // The success text stays up for one second before navigation.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMainActivity(hotelInfoBody, hotelCity);
            }
        }, 1000);
    }


    /**
     * 根据酒店的屏幕方向跳转到对应的首页
     *
     * @param hotelInfoBody
     * @param hotelCity
     */
    private void gotoMainActivity(HotelInfoBody hotelInfoBody, String hotelCity) {
        // A direction of 2 selects the portrait screen; any other value opens MainActivity. finish
        // keeps this screen out of the back stack.
        if (2 == hotelInfoBody.direction) {
            MainPortraitActivity.start(this, mDeviceId, hotelCity, hotelInfoBody);
        } else {
            MainActivity.start(this, mDeviceId, hotelCity, hotelInfoBody);
        }
        finish();
    }

    /**
     * 检查权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_APP_PERMISSION_CODE) {
            // On success this resumes the delayed device-ID step; on failure only the status text
            // changes and no button is shown.
            if (null != grantResults && PermissionUtils.isGranted(appPermissions)) {
                mTvStatus.setText("获得应用授权...");
                setJumpToDeviceCheck();
            } else {
                mTvStatus.setText("权限检查不通过，无法进入系统！");
            }
        }
    }


    /**
     * Used by both the network error and the not-registered layouts to restart the whole chain.
     */
    View.OnClickListener mNetErrorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initDevice();
        }
    };

    View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every delayed step so none touches views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        getPresenter().recoveryAll();
    }
}
