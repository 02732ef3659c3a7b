/*
 * Handles messages posted to the detail activity's handler. what 0 changes the install button's
 * text, and what 1 calls updateDownloadState. DownloadCallback posts 0 when a download starts and
 * 1 when it completes; any other code is ignored.
 */
package com.norvetor.sdk;

import android.os.Handler;
import android.os.Message;

final class ApkDetailHandler extends Handler {

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 0:
            activity.installButton.setText("\u8BF7\u7A0D\u5019...");
            return;

        case 1:
            activity.updateDownloadState();
            return;
        }
    }

    ApkDetailHandler(WMApkDetailActivity activity)
    {
        this.activity = activity;
    }

    final WMApkDetailActivity activity;
}
