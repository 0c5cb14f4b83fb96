/*
 * Holds app-wide settings: the package name used for version checks, two mutable base URLs that
 * initUrl picks by environment name, server response codes and one shared Glide option set.
 */
package com.ixvalix.data;

import com.bumptech.glide.request.RequestOptions;
import com.ixvalix.data.utils.DensityUtil;
import com.ixvalix.data.utils.RoundedCornersTransform;

public class LyConfig {

    public static final String APP_PACKAGE_NAME="com.beldavik.suoxing.client";
    public static String BASE_URL    ="https://api.service.example/ ";
    public static String BASE_URL_M    ="https://mobile.service.example/";

    /**
     * Names match without regard to case, and an unknown name falls back to the same online pair.
     * A null envType throws NullPointerException.
     */
    static void initUrl(String envType){
        if(envType.equalsIgnoreCase("online")) {
            BASE_URL ="https://api.service.example/";
            BASE_URL_M ="https://mobile.service.example/";
        }else if(envType.equalsIgnoreCase("test")) {
            BASE_URL ="http://test.api.service.example/";
            BASE_URL_M ="http://test.mobile.service.example/";
        }else if(envType.equalsIgnoreCase("integrate")) {
            BASE_URL ="http://api.integrate.service.example/";
            BASE_URL_M ="http://mobile.integrate.service.example/";
        }else {
            BASE_URL ="https://api.service.example/";
            BASE_URL_M ="https://mobile.service.example/";
        }
    }


    /**
     * Server status codes that responses are compared against.
     */
    public interface RequestStateCode {
        int SUCCESS_CODE = 0;
        int ERROR_CODE = 1;
        int ERROR_NO_BIND=-9998;
    }

    public interface GlideOptions {
        /**
         * Built once, when GlideOptions is first touched, using LyApp.getInstance() as context.
         * Touching it before LyApp.onCreate would hand the transform a null context.
         */
        RequestOptions radiusOption= new RequestOptions()
                .transform( new RoundedCornersTransform(LyApp.getInstance(),DensityUtil.dip2px(0)))
                .centerCrop();
    }
}
