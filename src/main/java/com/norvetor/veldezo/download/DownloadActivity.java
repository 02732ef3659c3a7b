/*
 * Runs as a screenless trampoline. onCreate reads a "mode" extra and a serialized DownloadParams,
 * then starts a download, resumes an interrupted one, or hands the file to the installer, and it
 * finishes in each of those three modes. Resuming takes the start offset from the partial file's
 * size. With no network it posts a notification instead, and tapping it relaunches this activity
 * in the same mode. While resumed, the activity registers itself as the DownloadManager's single
 * UI callback and clears it on pause, so refresh and existing-APK events reach it only while it is
 * in front.
 */
package com.norvetor.veldezo.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvetor.sdk.WMManager;
import com.norvetor.veldezo.utils.WMTools;

import java.io.File;
import java.util.List;

public final class DownloadActivity extends Activity 
		implements DownloadManager.IUiCallBack, Runnable {
	private List tasks = null;
	public SharedPreferences prefs;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		this.setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		// The preferences file name is scoped by package, so package "a.b" gives "applist_a.b".
		this.prefs = this.getSharedPreferences("applist_"
				+ this.getPackageName(), Context.MODE_PRIVATE);
		String mode = getIntent().getStringExtra("mode");
		if (!TextUtils.isEmpty(mode)) {
			if (mode.equals("download")) {
				DownloadParams params = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// When external storage is mounted, files go to the SDK's download directory;
					// otherwise the app-private cache directory is used.
					params.fileDir = new File(WMManager.downloadDir);
				} else
					params.fileDir = getCacheDir();
				// The manager runs the task on its own thread, so the activity can finish right
				// after this call.
				DownloadManager.getInstanse(this).download(this, params, null);
				finish();
			} else if (mode.equals("redownload")) {
				DownloadParams params = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				// The partial file is looked up in the directory stored in the params, named
				// getFilename() plus ".apk".
				File file = new File(params.fileDir, params.getFilename()
						+ ".apk");
				long length = 0l;
				if (file.exists()) {
					length = file.length();
				}

				// The partial file's byte count becomes the resume offset; a missing file gives 0,
				// so the download restarts from the beginning.
				params.startPos = (int) length;
				if (!WMTools.isConnect(this)) {
					Notification notification = new Notification(
							android.R.drawable.stat_sys_download, "正在下载...", 0l);
					// The elapsed-time clock supplies a time-based ID for this
					// interrupted-download notification.
					params.setNotificationID((int) SystemClock
							.elapsedRealtime());
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.defaults = Notification.DEFAULT_SOUND;
					notification.icon = android.R.drawable.stat_sys_download_done;
					// Tapping the notification relaunches this activity in "redownload" mode with
					// the same params, retrying from the current offset.
					Intent intent = new Intent(this, DownloadActivity.class);
					intent.putExtra("mode", "redownload");
					intent.putExtra("DownloadParams", params);
					notification.tickerText = "下载中断,已下载:"
							+ params.getRate() + "%...点击续传";
					// params.isis is the request code, and FLAG_UPDATE_CURRENT replaces the extras
					// of an existing matching PendingIntent.
					PendingIntent pendingIntent = PendingIntent
							.getActivity(
									this,
									params.isis,
									intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(this,
							params.getFilename(), "下载中断,已下载:"
									+ params.getRate() + "%...点击续传",
							pendingIntent);
					final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(params.getNotificationID(),
							notification);
					Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
				} else {
					DownloadManager.getInstanse(this).download(this, params,
							null);
				}
				finish();
			} else if (mode.equals("install")) {
				DownloadParams params = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				// getExpAppData packs the params' reward and activation fields, which are passed
				// to the installer together with the filename.
				WMTools.installApk(this, WMTools.getExpAppData(params.expType,
						params.isis, params.notifyFileName, params.packageName,
						params.expTime, params.expReward, params.condition,
						params.toastMsg, params.isNeedActive),
						params.getFilename());
				finish();
			}
		}
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// Clearing the callback on pause stops the manager from calling into a hidden activity.
		DownloadManager.getInstanse(this).setOnRefreshListener(null);
	}

	@Override
	protected final void onResume() {
		super.onResume();
		DownloadManager.getInstanse(this).setOnRefreshListener(this);
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onApkExist(final DownloadTask task, final File file) {
		// onApkExist is called on the download thread, so the work is moved to the UI thread.
		runOnUiThread(new ApkExistRunnable(this, task, file));
	}

	public final void run() {
	}
}
