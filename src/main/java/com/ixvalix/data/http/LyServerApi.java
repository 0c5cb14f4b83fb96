/*
 * Retrofit description of three form-encoded POST endpoints, each returning an RxJava Observable
 * of BaseResult carrying a payload type and Errors. Proxies for it come from RetrofitClient.create
 * and createM, which differ only in base URL.
 */
package com.ixvalix.data.http;

import com.ixvalix.data.model.BaseResult;
import com.ixvalix.data.model.Errors;
import com.ixvalix.data.model.HotelInfoBody;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface LyServerApi {

    //获取品牌看板
     @FormUrlEncoded
     @POST("api/app/get_board.json")
     Observable<BaseResult<String, Errors>> getBrandSeries(@FieldMap Map<String, Object> param);

    //获取最新版本
    @FormUrlEncoded
    @POST("api/screen/version/get.json")
    Observable<BaseResult<Map<String, Object>, Errors>> requestNewVersion(@FieldMap Map<String, String> param);

    //获取酒店价格品牌信息
    @FormUrlEncoded
    @POST("api/screen/hotel_price_brand/get.json")
    Observable<BaseResult<HotelInfoBody,Errors>> getHotelPrice(@Field("devices") String devices);

}
