package com.norvetor.sdk;

import com.norvetor.veldezo.download.DownloadManager;

import java.io.File;

/**
 * Forwards download events to the row's handler as message 0 when a download starts and 1 when
 * it completes.
 */
final class AppItemDownloadCallback implements DownloadManager.IDownloadLinstener {

    @Override
    public final void onDownloadCompleted(String url, File file)
    {
        // Codes must match ItemHandler: 1 for completed.
        layout.handler.sendEmptyMessage(1);
    }

    @Override
    public final void onStartDownload(String url)
    {
        // 0 for start. Posting through the handler moves the work to the handler's looper thread.
        layout.handler.sendEmptyMessage(0);
    }

    AppItemDownloadCallback(ApkAdapter.AppItemLayout layout)
    {
        this.layout = layout;
    }

    final ApkAdapter.AppItemLayout layout;
}
