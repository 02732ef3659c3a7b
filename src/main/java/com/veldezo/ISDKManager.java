package com.veldezo;

import android.app.Activity;

import com.veldezo.entity.GameRoleInfo;
import com.veldezo.entity.SDKInitInfo;
import com.veldezo.entity.SDKLoginInfo;
import com.veldezo.entity.SDKPaymentInfo;

/**
 * What a game calls on the SDK (implemented by com.norvetor.sdk.WMManager).
 */
public interface ISDKManager {
    void sdkInit(SDKInitInfo sdkInitInfo);

    void sdkLogin(SDKLoginInfo sdkLoginInfo);

    void sdkLogout();

    void sdkPay(SDKPaymentInfo paymentInfo);

    void sdkRoleInfo(GameRoleInfo gameRoleInfo);

    void sdkDestroy();

    void sdkFloat(boolean isShow);

    void onSdkResume(Activity activity);

    void onSdkPause(Activity activity);
}
