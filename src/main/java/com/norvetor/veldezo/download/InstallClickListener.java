/*
 * Handles the dialog's install click. It first makes the downloaded file readable with chmod 644,
 * then relaunches DownloadActivity in "install" mode with the task's params.
 */
package com.norvetor.veldezo.download;

import android.content.DialogInterface;
import android.content.Intent;

final class InstallClickListener implements DialogInterface.OnClickListener {
	final ApkExistRunnable apkTask;

	InstallClickListener(ApkExistRunnable apkTask) {
		this.apkTask = apkTask;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The chmod result is ignored, and the install activity starts either way.
		DownloadManager.setFileMode(apkTask.file, "644");
		Intent intent = new Intent();
		intent.setClass(apkTask.activity, DownloadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mode", "install");
		intent.putExtra("DownloadParams", apkTask.task.params);
		apkTask.activity.startActivity(intent);

	}
}
