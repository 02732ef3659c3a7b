/*
 * Mutable holder for SDK start-up settings: app id, Android Context, debug flag, an extra string,
 * a callback listener, a force-update flag and app-update details. Callers fill it through setters
 * and read values back through getters. Setters assign directly with no checks, so each getter
 * returns whatever was last set.
 */
package com.veldezo.entity;

import android.content.Context;

import com.veldezo.listener.OnSDKListener;

public class SDKInitInfo {
    private String appid;
    private Context context;
    private boolean debug;
    private String extStr;
    private OnSDKListener sdkListener;
    private boolean isForceUpdate = false;
    /**
     * Starts non-null, so getAppUpdateInfo returns an object before any setter call;
     * setAppUpdateInfo may still replace it with null.
     */
    private AppUpdateInfo appUpdateInfo = new AppUpdateInfo();

    /**
     * Non-static inner class, so creating one outside this class needs an enclosing instance, as
     * in info.new AppUpdateInfo().
     */
    public class AppUpdateInfo {
        public String updateDetail;
        public float updateSize;
        public String updateUrl;
        public String updateVersion;
    }

    public void setAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        this.appUpdateInfo = appUpdateInfo;
    }

    public AppUpdateInfo getAppUpdateInfo() {
        return this.appUpdateInfo;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.isForceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        return this.isForceUpdate;
    }

    public String getAppid() {
        return this.appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getExtStr() {
        return this.extStr;
    }

    public void setExtStr(String extStr) {
        this.extStr = extStr;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public OnSDKListener getSdkListener() {
        return this.sdkListener;
    }

    public void setSdkListener(OnSDKListener sdkListener) {
        this.sdkListener = sdkListener;
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
