/*
 * Tracks APK downloads as a process-wide singleton. download checks connectivity and rejects a
 * package already in taskMap. Otherwise it stores a new DownloadTask under the package name and
 * runs it on a fresh thread. The task map, the lazily created static NotificationManager and the
 * single UI callback are shared with the tasks and activities. Refresh events from RefreshHandler
 * are forwarded to whichever IUiCallBack is registered at that moment, if any.
 */
package com.norvetor.veldezo.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norvetor.veldezo.utils.WMTools;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadManager implements
		RefreshHandler.IRefreshListener {
	/**
	 * getInstanse creates this lazily, and it is kept for the life of the process.
	 */
	private static DownloadManager instance = null;

	// 下载监听,在下载线程中回调; pkFile为null表示下载中断
	public interface IDownloadLinstener {
		void onStartDownload(String url);

		void onDownloadCompleted(String url, File pkFile);
	}

	// 界面回调(全局唯一),onApkExist在下载线程中回调
	public interface IUiCallBack {
		void onRefresh();

		void onApkExist(DownloadTask task, File file);
	}

	public static NotificationManager notificationManager = null;

	// 回调接口
	DownloadManager.IUiCallBack uiCallback = null;

	// 下载任务对象
	ConcurrentHashMap taskMap = new ConcurrentHashMap();

	Context context;

	// 绑定主线程: 单例可能先在后台线程(如推送服务)中创建
	Handler handler = new Handler(Looper.getMainLooper());

	RefreshHandler refreshHandler = new RefreshHandler();

	private DownloadManager(Context context) {
		// Keeping only the application context lets the singleton outlive the activity that
		// created it.
		this.context = context.getApplicationContext();
		this.refreshHandler.setRefreshListener(this);

	}

	/**
	 * Returns the shared instance, creating it on the first call from the given context.
	 */
	public static DownloadManager getInstanse(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	// 下载
	public final void download(Context context, DownloadParams params,
			DownloadManager.IDownloadLinstener downloadLinstener) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (!WMTools.isConnect(context)) {
			Toast.makeText(context, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Tasks are keyed by package name, so a second request for the same package only shows a
		// toast and starts nothing.
		if (taskMap.containsKey(params.packageName)) {
			Toast.makeText(context, "正在下载,请稍侯留意提示", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(context, "开始下载,请稍侯留意提示", Toast.LENGTH_SHORT).show();
			DownloadTask task = new DownloadTask(this, params,
					downloadLinstener);
			// The task is recorded before its thread starts, so isDownloading is already true when
			// download returns.
			taskMap.put(params.packageName, task);
			new Thread(task).start();
		}
	}

	public final boolean isDownloading(String packageName) {
		return taskMap.containsKey(packageName);
	}

	public final DownloadTask getDownloadTask(String packageName) {
		// Returns null for a package with no active task.
		return taskMap.containsKey(packageName) ? (DownloadTask) taskMap
				.get(packageName) : null;
	}

	public final ConcurrentHashMap getTaskMap() {
		return taskMap;
	}

	/**
	 * Runs the shell chmod command on the file path; for example, mode "644" makes the file
	 * readable by others. Returns true only when the process exits with 0, and false on an I/O
	 * error or interruption.
	 */
	public static boolean setFileMode(File downloadFile, String mode) {
		try {
			String path = downloadFile.getPath();
			Process process = Runtime.getRuntime().exec("chmod " + mode + " " + path);
			return process.waitFor() == 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	public final void setOnRefreshListener(
			final DownloadManager.IUiCallBack uiCallback) {
		// Only one callback is kept: a new registration replaces the old one, and null clears it.
		this.uiCallback = uiCallback;

	}

	@Override
	public final void onRefresh() {
		if (this.uiCallback != null)
			this.uiCallback.onRefresh();

	}

}
