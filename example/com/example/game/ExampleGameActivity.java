/*
 * A minimal host activity that starts the SDK and then asks for a login. onCreate puts itself into
 * SDKInitInfo as both the context and the OnSDKListener, so the SDK's answers come back to the
 * callbacks below. onInit starts the login with this activity, and the login, logout and pay
 * callbacks only write to the log.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.norvetor.sdk.WMManager;
import com.veldezo.entity.CallbackInfo;
import com.veldezo.entity.SDKInitInfo;
import com.veldezo.entity.SDKLoginInfo;
import com.veldezo.listener.OnSDKListener;

/**
 * Example game: does the host's part only. It initialises the SDK and, once onInit reports 0, asks for the login.
 */
public class ExampleGameActivity extends Activity implements OnSDKListener {
	static final String TAG = "ExampleGame";
	public static final String APP_ID = "10001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitInfo info = new SDKInitInfo();
		info.setContext(this);
		info.setAppid(APP_ID);
		info.setSdkListener(this);
		WMManager.getInstance(this).sdkInit(info);
	}

	@Override
	public void onInit(int code) {
		Log.i(TAG, "onInit(" + code + ")");
		// Any code other than 0 stops here, so no login is asked for after a failed init.
		if (code == 0) {
			SDKLoginInfo loginInfo = new SDKLoginInfo();
			loginInfo.setActivity(this);
			WMManager.getInstance(this).sdkLogin(loginInfo);
		}
	}

	@Override
	public void onLogin(CallbackInfo info, int code) {
		// A null info is logged as null instead of being read.
		Log.i(TAG, "onLogin(" + (info == null ? null : info.getUserAccount()) + ", " + code + ")");
	}

	@Override
	public void onLogout(int code) {
		Log.i(TAG, "onLogout(" + code + ")");
	}

	@Override
	public void onPay(int code) {
		Log.i(TAG, "onPay(" + code + ")");
	}
}
