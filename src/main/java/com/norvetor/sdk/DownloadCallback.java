/*
 * Turns download-manager events into empty handler messages for the detail activity. It posts 0 on
 * start and 1 on completion, which ApkDetailHandler acts on. The url and file arguments are not
 * read.
 */
package com.norvetor.sdk;

import com.norvetor.veldezo.download.DownloadManager;

import java.io.File;

final class DownloadCallback implements DownloadManager.IDownloadLinstener {

    @Override
    public final void onDownloadCompleted(String url, File file)
    {
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public final void onStartDownload(String url)
    {
        activity.handler.sendEmptyMessage(0);
    }

    DownloadCallback(WMApkDetailActivity activity)
    {
        this.activity = activity;
    }

    final WMApkDetailActivity activity;
}
