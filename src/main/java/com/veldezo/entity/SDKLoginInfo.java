package com.veldezo.entity;

import android.app.Activity;

/**
 * Holder for the values passed to sdkLogin: the game's activity the login screen starts from.
 */
public class SDKLoginInfo {
    private Activity activity;

    public Activity getActivity() {
        return this.activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
