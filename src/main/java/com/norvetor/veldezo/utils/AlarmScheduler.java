package com.norvetor.veldezo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the given service now and then again on a fixed period through AlarmManager.
 */
public final class AlarmScheduler {
	public static int requestCode = 0;

	public static void scheduleRepeatingService(Context context,
			Class<?> serviceClass) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, serviceClass);
		// a fixed request code, so each scheduling replaces the earlier alarm (requestCode grows with every push shown)
		PendingIntent pendingIntent = PendingIntent.getService(context,
				0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// RTC does not wake the device. The first start is two seconds from now, then every
		// 30,000,000 ms, about 8.3 hours.
		alarmManager.setRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + 2000, 30000000, pendingIntent);
	}

}
