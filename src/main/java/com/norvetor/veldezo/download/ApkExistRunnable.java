/*
 * Shows a dialog offering to install an already downloaded file.
 */
package com.norvetor.veldezo.download;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.File;

/**
 * 文件已下载过: 提示并提供安装
 */
final class ApkExistRunnable implements Runnable {
	final Activity activity;
	final DownloadTask task;
	final File file;

	ApkExistRunnable(Activity activity, DownloadTask task, File file) {
		this.activity = activity;
		this.task = task;
		this.file = file;
	}

	@Override
	public final void run() {
		// The dialog must be shown from the main thread, so run() belongs there. Cancel has no
		// listener and only closes the dialog.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(file.getName() + "已下载,是否安装?")
				.setPositiveButton("安装", new InstallClickListener(this)).setNegativeButton("取消", null).show();
	}
}
