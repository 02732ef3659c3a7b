/*
 * Registered for package-added broadcasts, but onReceive is empty and changes nothing.
 */
package com.norvetor.veldezo.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 应用安装完成(PACKAGE_ADDED)的广播,须在清单中声明; 无其他处理
 */
public class InstallApkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
