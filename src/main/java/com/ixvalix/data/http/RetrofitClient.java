/*
 * Builds Retrofit proxies of LyServerApi against one of two base URLs, with the same OkHttp setup:
 * the common-header interceptor, full-body logging, a persistent cookie jar and 30 s timeouts.
 * Every create or createM call builds a new Retrofit and a new OkHttpClient, and the static fields
 * keep only the latest one. CommParamsInterceptorUtil.init must run first, because createOkhttp
 * calls getInstance.
 */
package com.ixvalix.data.http;

import com.ixvalix.data.LyConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static OkHttpClient mOkHttpClient;
    /**
     * 30,000 ms, i.e. 30 s, used for connect, read and write.
     */
    public static final int CONNECT_TIMEOUT_IN_MS = 30_000;
    private static Retrofit mRetrofit;
    public static LyServerApi create() {
        return createRetrofit().create(LyServerApi.class);
    }

    public static LyServerApi createM() {
        return createMRetrofit().create(LyServerApi.class);
    }

    private static Retrofit createRetrofit() {
        // The lock serializes building and storing into mRetrofit.
        synchronized (RetrofitClient.class) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(LyConfig.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(createOkhttp())
                    .build();
        }
        return mRetrofit;
    }

    private static Retrofit createMRetrofit() {
        synchronized (RetrofitClient.class) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(LyConfig.BASE_URL_M)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(createOkhttp())
                    .build();
        }
        return mRetrofit;
    }

    public static OkHttpClient createOkhttp() {
        synchronized (RetrofitClient.class) {

            CommParamsInterceptorUtil util = CommParamsInterceptorUtil.getInstance();

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

            // BODY logs the headers and bodies of each request and response.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            // Interceptors run in the order added, so the logger sees requests after the common
            // headers have been added.
            mOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(util.create().build())
                    .addInterceptor(loggingInterceptor)
                    .cookieJar(util.getCookieJar())
                    .connectTimeout(CONNECT_TIMEOUT_IN_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(CONNECT_TIMEOUT_IN_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(CONNECT_TIMEOUT_IN_MS, TimeUnit.MILLISECONDS)
                    .build();
        }
        return mOkHttpClient;
    }
}
