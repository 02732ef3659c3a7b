/*
 * Turns accelerometer readings into shake events delivered to one OnShakeListener. getInstance
 * keeps a single shared instance holding the context from its first call, and start registers that
 * instance with the default accelerometer. A reading is dropped within 80 ms of the last accepted
 * one, and also unless this app's package owns the top activity and its class name contains none
 * of the listed screen names. Accepted readings drive a two-state check on the z axis;
 * setOnShakeListener must be called first, since onShake is invoked without a null check.
 */
package com.norvetor.veldezo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public final class ShakeListener implements SensorEventListener {

	public static ShakeListener instance = null;

	/** 重力感应加速度 */
	private static final int ACCELERATOR_NEEDED = 9;
	
	/** 两次动作冷却时间 */
	private static final int TWO_SHAKE_INTERVAL = 80;

	/** 重力感应器 */
	private SensorManager sensorManager;
	private Sensor accelerometer;

	private OnShakeListener shakeListener;
	private static Context appContext;

	/** 最后一次处理传感器数据的时间 */
	private long lastShakeTime;

	private boolean shaking = false;

	private boolean canTrigger = true;

	public static ShakeListener getInstance(Context context) {
		// Later calls return the existing instance and ignore their context.
		if (instance == null) {
			instance = new ShakeListener();
			appContext = context;
			return instance;
		}
		return instance;
	}

	public final void start() {
		if (sensorManager == null) {
			sensorManager = (SensorManager) appContext
					.getSystemService(Context.SENSOR_SERVICE);
		}

		if (sensorManager != null && accelerometer == null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}

	}

	public final void setOnShakeListener(OnShakeListener listener) {
		shakeListener = listener;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		// Example: a reading accepted at 1000 ms blocks one at 1050 ms, while one at 1080 ms is
		// checked. The time is stored only after the screen checks pass.
		if ((now - lastShakeTime) < TWO_SHAKE_INTERVAL) {
			return;
		}
		
		 // 只在应用处于前台且不在SDK自身界面时响应摇一摇
		 ActivityManager activityManager = (ActivityManager) appContext.getSystemService(android.content.Context.ACTIVITY_SERVICE); 
         List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
         // 游戏界面都已关闭(没有任务)时不响应
         if (runningTasks.isEmpty()) return;
         boolean isAppRunningForeground = runningTasks.get(0).topActivity.getPackageName().equals(appContext.getPackageName()); 
         boolean isShowShakeOnNormalActivity= false;
         if(isAppRunningForeground){
             String className = runningTasks.get(0).topActivity.getClassName();
             isShowShakeOnNormalActivity = !(className.contains("WMActionActivity")
            		  || className.contains("WMApkDetailActivity")
            		  || className.contains("WMApkImageShowActivity")
            		  || className.contains("WMDialogActivity")
            		  || className.contains("WMHistoryActivity")
            		  || className.contains("WMMainActivity")
            		  || className.contains("WMPayActivity")
            		  || className.contains("WMLoginActivity")
            		  || className.contains("WapPayActivity")
            		  || className.contains("PayActivityEx")
            		  || className.contains("PayActivity"))  ;
         }
         if(!isShowShakeOnNormalActivity)return;
		lastShakeTime = now;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		
		// A z below -9 fires once and sets shaking; further low readings do nothing until z rises
		// above 10, which rearms it. Exactly -9 does not fire.
		if (z < -ACCELERATOR_NEEDED) {
			if (!shaking && canTrigger) {
				shaking = true;
				canTrigger = false;
				shakeListener.onShake();
			}
		}
		if(z>10 && shaking){
			canTrigger = true;
			shaking = false;
		}
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
