/*
 * Polls a server on RxJava timers and hands the results to the attached MainView: hotel data every
 * minute, a brand payload every hour and app version info every eight hours, each starting at
 * once. Each timer tick starts a fresh request on the io scheduler and delivers its result on the
 * main thread, where it is checked against the success code before the view is called. The three
 * timer handles are shared state that recoveryAll stops and clears, so it should be called when
 * the view goes away.
 */
package com.ixvalix.data.mvpPresenter;

import android.content.Context;

import com.google.gson.Gson;
import com.ixvalix.data.LyApp;
import com.ixvalix.data.LyConfig;
import com.ixvalix.data.base.MvpBasePresenter;
import com.ixvalix.data.http.RetrofitClient;
import com.ixvalix.data.model.BaseResult;
import com.ixvalix.data.model.BrandBody;
import com.ixvalix.data.model.Errors;
import com.ixvalix.data.model.HotelInfoBody;
import com.ixvalix.data.mvpView.MainView;
import com.ixvalix.data.update.AppUpgradeBean;
import com.beldavik.suoxing.client.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainPresenter extends MvpBasePresenter<MainView> {

    /**
     * Passed only to handleErrorCode to build text from a server code and message; the network
     * failure texts come from the application instance instead.
     */
    private Context context;

    /**
     * Handles of the three polling timers; each getter overwrites its handle on every call, so
     * calling a getter twice replaces the stored handle and recoveryAll then stops only the newest
     * timer.
     */
    private Subscription _synHotelInfo;
    private Subscription _synBrandSeries;
    private Subscription _synUpgradeSeries;

    public MainPresenter(Context context) {
        this.context = context;
    }

    /**
     * Requests hotel data for devices immediately and then every minute; interval ticks on
     * RxJava's computation scheduler, and each tick's request subscription is not kept, so
     * recoveryAll stops later ticks but not a request already in flight.
     */
    public void getHotelInfo(final String devices) {

        _synHotelInfo = Observable.interval(0, 1, TimeUnit.MINUTES)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Observable<BaseResult<HotelInfoBody, Errors>> hotelObservable = RetrofitClient.create().getHotelPrice(devices);
                        // The request runs on the io scheduler and its callbacks run on the main
                        // thread, which is where the view methods are called.
                        hotelObservable.subscribeOn(Schedulers.io()).
                                observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<BaseResult<HotelInfoBody, Errors>>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // The view may detach between sending the request and
                                        // getting the reply, so every view call is guarded; the
                                        // exception becomes a user-facing message through
                                        // handlerErrorException.
                                        if (isViewAttached())
                                            getView().onError(handlerErrorException(e), 0);
                                    }

                                    @Override
                                    public void onNext(BaseResult<HotelInfoBody, Errors> hotelInfoBodyErrorsBaseResult) {
                                        // Three outcomes by server code: success shows the body,
                                        // the not-bound code gets its own screen instead of an
                                        // error, and any other code becomes an error whose text
                                        // handleErrorCode builds from the code and message.
                                        int hotelCode = hotelInfoBodyErrorsBaseResult.getCode();
                                        if (hotelCode == LyConfig.RequestStateCode.SUCCESS_CODE) {
                                            if (isViewAttached())
                                                getView().showHotel(hotelInfoBodyErrorsBaseResult.getData());
                                        } else if (LyConfig.RequestStateCode.ERROR_NO_BIND == hotelCode){
                                            if (isViewAttached())
                                                getView().showBindErrorInfo();
                                        }else {
                                            if (isViewAttached())
                                                getView().onError(new Throwable(handleErrorCode(hotelInfoBodyErrorsBaseResult.getCode(), hotelInfoBodyErrorsBaseResult.getMsg(), context)), 0);
                                        }
                                    }
                                });
                    }
                }, new Action1<Throwable>() {
                    // Errors from the timer itself are dropped; request failures are handled by
                    // the inner observer.
                    @Override
                    public void call(Throwable throwable) {

                    }

                });
    }

    /**
     * Same polling pattern as getHotelInfo but hourly, still starting immediately, with the three
     * arguments put into a new parameter map on each tick.
     */
    public void getBrandSeries(final int brandCode, final long hotelId, final int portrait) {

        _synBrandSeries = Observable.interval(0, 1, TimeUnit.HOURS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                Map<String, Object> brandParams = new HashMap<>();
                brandParams.put("brandCode", brandCode);
                brandParams.put("hotelId", hotelId);
                brandParams.put("portrait", portrait);

                Observable<BaseResult<String, Errors>> brandObservable = RetrofitClient.createM().getBrandSeries(brandParams);

                brandObservable.subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseResult<String, Errors>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (isViewAttached())
                                    getView().onError(handlerErrorException(e), 0);
                            }

                            @Override
                            public void onNext(BaseResult<String, Errors> stringErrorsBaseResult) {
                                // The data field holds the brand payload as a JSON string, so it
                                // is parsed into BrandBody here, and only while a view is attached
                                // to receive it.
                                if (stringErrorsBaseResult.getCode() == LyConfig.RequestStateCode.SUCCESS_CODE) {
                                    if (isViewAttached()) {
                                        String dataStr = stringErrorsBaseResult.getData();
                                        BrandBody brandBody = new Gson().fromJson(dataStr, BrandBody.class);

                                        getView().showBrand(brandBody);
                                    }
                                } else {
                                    if (isViewAttached())
                                        getView().onError(new Throwable(handleErrorCode(stringErrorsBaseResult.getCode(), stringErrorsBaseResult.getMsg(), context)), 0);
                                }

                            }
                        });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
                });
    }


    /**
     * Stops the three timers and clears their handles; a null or already unsubscribed handle is
     * skipped, so a second call does nothing further.
     */
    public void recoveryAll() {
        if (null != _synHotelInfo && !_synHotelInfo.isUnsubscribed()) {
            _synHotelInfo.unsubscribe();
            _synHotelInfo = null;
        }

        if (null != _synBrandSeries && !_synBrandSeries.isUnsubscribed()) {
            _synBrandSeries.unsubscribe();
            _synBrandSeries = null;
        }

        if (null != _synUpgradeSeries && !_synUpgradeSeries.isUnsubscribed()) {
            _synUpgradeSeries.unsubscribe();
            _synUpgradeSeries = null;
        }
    }

    /**
     * Checks for a new version immediately and then every eight hours with type "1"; unlike the
     * other polls, a request failure is dropped without telling the view, while a non-success code
     * still reaches the view as an error.
     */
    public void getAppNewVersion() {

        _synUpgradeSeries = Observable.interval(0, 8, TimeUnit.HOURS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                Map<String, String> params = new HashMap<>();
                params.put("type", "1");

                RetrofitClient.create().requestNewVersion(params).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResult<Map<String, Object>, Errors>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResult<Map<String, Object>, Errors> mapErrorsBaseResult) {
                        if (mapErrorsBaseResult.getCode() == LyConfig.RequestStateCode.SUCCESS_CODE) {
                            if (isViewAttached()) {
                                AppUpgradeBean appUpgradeBean = new AppUpgradeBean();


                                // Each field is copied only when its key is present and non-null,
                                // so missing entries leave the bean's defaults. The version is
                                // taken through String and Double because the map holds an untyped
                                // value: a number 12 held as 12.0 becomes "12.0", then 12.0, then
                                // 12, and a string "12" gives 12 too.
                                Map<String, Object> serverMap = mapErrorsBaseResult.data;
                                if (serverMap.containsKey("version")) {
                                    Object object = serverMap.get("version");
                                    if (null != object) {
                                        appUpgradeBean.setAppcode(Double.valueOf(String.valueOf(object)).intValue());
                                    }
                                }

                                if (serverMap.containsKey("versionName")) {
                                    Object object = serverMap.get("versionName");
                                    if (null != object) {
                                        appUpgradeBean.setAppversion(String.valueOf(object));
                                    }
                                }

                                if (serverMap.containsKey("url")) {
                                    Object object = serverMap.get("url");
                                    if (null != object) {
                                        appUpgradeBean.setUrl(String.valueOf(object));
                                    }
                                }
                                getView().onGetAppNewVersionInfoSuccess(appUpgradeBean);
                            }
                        } else {
                            if (isViewAttached())
                                getView().onError(new Throwable(handleErrorCode(mapErrorsBaseResult.getCode(), mapErrorsBaseResult.getMsg(), context)), 0);
                        }
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
                });
    }


    /**
     * Maps a transport failure to one of three resource strings: timeout, refused connection or
     * unknown host, and anything else. The original exception and its message are not kept.
     */
    private Throwable handlerErrorException(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return new Throwable(LyApp.getInstance().getResources().getString(R.string.error_state_SocketTimeoutException));
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new Throwable(LyApp.getInstance().getResources().getString(R.string.error_state_ConnectException));
        } else {
            return new Throwable(LyApp.getInstance().getResources().getString(R.string.error_state_OtherException));
        }
    }
}
