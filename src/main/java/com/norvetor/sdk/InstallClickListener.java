package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.utils.WMTools;

/**
 * Installs the APK if the download for this game id has finished; otherwise starts the download
 * with the same game data.
 */
final class InstallClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view)
    {
        if(WMManager.getInstance(activity).getIsDone(activity.apkData.getGameId()))
        {
            WMTools.installApk(activity, WMTools.getExpAppData(0, activity.apkData.getDownloadUrl(), activity.apkData.getGameName(),
                    activity.apkData.getGameId(), activity.apkData.getGameType(), activity.apkData.getPubStr(),
                    activity.apkData.getVersion(), activity.apkData.getApkName(), false));
        } else
        {
            activity.startDownload(activity.apkData.getDownloadUrl(), activity.apkData.getGameName(),
                    activity.apkData.getGameId(), activity.apkData.getFileSize(), activity.apkData.getGameType(),
                    activity.apkData.getPubStr(), activity.apkData.getVersion(), activity.apkData.getApkName());
        }
    }

    InstallClickListener(WMApkDetailActivity wmapkdetailactivity)
    {
        activity = wmapkdetailactivity;
    }

    final WMApkDetailActivity activity;
}
