package com.ixvalix.data.update;

/**
 * The latest version the backend offers: its version code, its name and the APK's URL.
 */
public class AppUpgradeBean {
    private int appcode;
    private String appversion;
    private String url;

    public int getAppcode() {
        return appcode;
    }

    public void setAppcode(int appcode) {
        this.appcode = appcode;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
