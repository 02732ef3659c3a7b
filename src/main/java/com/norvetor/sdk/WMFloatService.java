/*
 * Runs FloatCheckTask every 500 ms on a Timer from the first start command until the service is
 * destroyed. isGameOnTop reports whether the foreground activity belongs to this app and is not
 * one of the SDK's own screens. The running flag marks the span between a start and onDestroy. The
 * service does not support binding.
 */
package com.norvetor.sdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.norvetor.veldezo.utils.WMLogger;

import java.util.List;
import java.util.Timer;

public class WMFloatService extends Service {

	Handler handler = new Handler();
	boolean running = false;

	/** 前台是本应用且不是SDK自身的界面时返回true */
	boolean isGameOnTop() {
		List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1);
		boolean onTop;
		// The top activity of the most recent running task decides; any other package counts as
		// not on top.
		if (runningTasks.get(0).topActivity.getPackageName().equals(getPackageName())) {
			String className = runningTasks.get(0).topActivity.getClassName();
			// The match is by substring, so any class whose name contains one of these, such as
			// one ending in "PayActivity", counts as an SDK screen.
			onTop = !className.contains("WMActionActivity") && !className.contains("WMApkDetailActivity")
					&& !className.contains("WMApkImageShowActivity") && !className.contains("WMDialogActivity")
					&& !className.contains("WMHistoryActivity") && !className.contains("WMMainActivity")
					&& !className.contains("WMPayActivity") && !className.contains("WMLoginActivity")
					&& !className.contains("WapPayActivity") && !className.contains("PayActivityEx")
					&& !className.contains("PayActivity");
		} else {
			onTop = false;
		}
		return onTop;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the timer ends the periodic checks; clearing the field lets a later start
		// create a new one.
		timer.cancel();
		timer = null;
		running = false;
		WMLogger.i(WMFloatService.class, "onDestroy");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		running = true;
		// Only the first start creates the timer, so repeated start commands never add a second
		// schedule.
		if (timer == null) {
			timer = new Timer();
			// First run immediately, then every 500 ms at a fixed rate.
			timer.scheduleAtFixedRate(new FloatCheckTask(this), 0, 500);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Timer timer;
}
