package com.veldezo.listener;

import com.veldezo.entity.CallbackInfo;

/**
 * Callbacks the game implements; the codes are those of WMStatusCode (0 = success).
 */
public interface OnSDKListener {
    void onInit(int code);

    void onLogin(CallbackInfo callbackInfo, int code);

    void onLogout(int code);

    void onPay(int code);
}
