/*
 * Starts the forced update when the update dialog's button is tapped. It closes that dialog, opens
 * the progress dialog, then queues the APK download. showUpdateProgress must run before the
 * download so the views that onRefresh writes to already exist.
 */
package com.norvetor.veldezo.init;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.veldezo.entity.SDKInitInfo.AppUpdateInfo;
import com.norvetor.sdk.WMManager;
import com.norvetor.veldezo.download.DownloadManager;
import com.norvetor.veldezo.download.DownloadParams;
import com.norvetor.veldezo.download.DownloadType;

import java.io.File;

final class UpdateClickListener implements View.OnClickListener {
    final InitTask owner;
    final Dialog dialog;
    final AppUpdateInfo info;
    final Activity activity;

    UpdateClickListener(InitTask owner, Dialog dialog, AppUpdateInfo info, Activity activity) {
        this.owner = owner;
        this.dialog = dialog;
        this.info = info;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        owner.showUpdateProgress(info, activity);
        // Only the download URL, the package name and the WMManager.downloadDir target directory
        // come from the update info and activity; every other argument is fixed.
        DownloadParams downloadParams = new DownloadParams(
                -1,
                DownloadType.Normal,
                0,
                info.updateUrl,
                "",
                activity.getPackageName(),
                new File(WMManager.downloadDir),
                0,
                "", "",
                1,
                0L,
                0.0F,
                1,
                "",
                1,
                false
        );
        // The owner is registered as refresh listener before the download starts, and is also
        // passed as the download listener. Its onRefresh, onApkExist and onDownloadCompleted
        // therefore drive the progress dialog.
        DownloadManager.getInstanse(owner.activity).setOnRefreshListener(owner);
        DownloadManager.getInstanse(activity).download(owner.activity, downloadParams, owner);
    }
}
