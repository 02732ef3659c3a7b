/*
 * Click handler for the detail screen's install button; every game field it uses is read from
 * activity.apkData at click time.
 */
package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.utils.WMTools;

/**
 * Installs the APK if the download for this game's package has finished; otherwise starts the download
 * with the same game data.
 */
final class InstallClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view)
    {
        // The done check is keyed by package name, so it only matches a download registered under
        // the same package name as apkData.
        if(WMManager.getInstance(activity).getIsDone(activity.apkData.getPackageName()))
        {
            // Only the id, title and package name come from apkData here; the zeros, null and
            // false fill getExpAppData's remaining parameters.
            WMTools.installApk(activity, WMTools.getExpAppData(0, activity.apkData.getId(), activity.apkData.getTitle(),
                    activity.apkData.getPackageName(), 0, 0, 0, null, false));
        } else
        {
            // Arguments go in the order id, title, package, URL, size, star, version code, icon
            // URL; startDownload's parameter order must match.
            activity.startDownload(activity.apkData.getId(), activity.apkData.getTitle(),
                    activity.apkData.getPackageName(), activity.apkData.getDownloadUrl(), activity.apkData.getFileSize(),
                    activity.apkData.getStar(), activity.apkData.getVersionCode(), activity.apkData.getIconUrl());
        }
    }

    InstallClickListener(WMApkDetailActivity activity)
    {
        this.activity = activity;
    }

    final WMApkDetailActivity activity;
}
