/*
 * Callbacks the main presenter makes on the main thread for hotel data, brand data, new version
 * info and a bind error, besides the onError it inherits.
 */
package com.ixvalix.data.mvpView;

import com.ixvalix.data.base.MvpView;
import com.ixvalix.data.model.BrandBody;
import com.ixvalix.data.model.HotelInfoBody;
import com.ixvalix.data.update.AppUpgradeBean;

public interface MainView extends MvpView {

    //获取酒店信息
    void showHotel(HotelInfoBody hotelInfoBody);

    void showBrand(BrandBody brandBody);

    //获取升级信息
    void onGetAppNewVersionInfoSuccess(AppUpgradeBean appUpgradeBean);

    //显示绑定错误信息
    void showBindErrorInfo();
}
