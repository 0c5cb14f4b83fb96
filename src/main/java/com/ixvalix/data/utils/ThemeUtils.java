/*
 * A lazily created singleton applies a fixed activity theme and builds image-loading options and
 * logo URLs; the brand-to-style map filled at class load is not read by setTheme.
 */
package com.ixvalix.data.utils;

import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.bumptech.glide.request.RequestOptions;
import com.beldavik.suoxing.client.R;

/**
 * 主题样式 和 皮肤 工具类.
 * 切换主题功能暂不启用
 */
public class ThemeUtils {

    /**
     * 品牌ID 枚举值.可以扩展
     */
    public interface AppBrand {
        int BRAND_NORMAL = 6;

    }

    private static SparseArray<Integer> mBrandThemeMap;

    static {
        mBrandThemeMap = new SparseArray<>();
        //注册不同品牌的主题样式资源
        mBrandThemeMap.put(AppBrand.BRAND_NORMAL, R.style.Brand_Normal);

    }


    String templateUrl = "https://static.brand.example/mobile/app/tv/logo.png";

    public String getRealUrl(String url) {
        // Every "logo" in the template is replaced, so "abc" swaps the file name to abc.png.
        return templateUrl.replace("logo", url);
    }

    private ThemeUtils() {

    }

    private static volatile ThemeUtils singleton = null;

    public static ThemeUtils getInstance() {
        // Double-checked locking: the volatile field makes the instance published inside the lock
        // visible to threads that skip it.
        if (singleton == null) {
            synchronized (ThemeUtils.class) {
                if (singleton == null) {
                    singleton = new ThemeUtils();
                }
            }
        }
        return singleton;
    }

    /**
     * 设置主题样式资源，目前固定使用默认品牌主题，品牌码和白天黑夜模式暂未使用
     */
    public void setTheme(AppCompatActivity activity, int brandCode, int nightMode) {

       activity.setTheme(R.style.Brand_Normal);
    }

    public RequestOptions createRequestOptions(int resId) {
        // The same resource shows while loading and when loading fails.
        return new RequestOptions().placeholder(resId).error(resId);
    }
}
