package com.norvetor.sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Handles AppItemDownloadCallback messages for a games-list row: 0 changes the button text and 1
 * refreshes the download state. Other codes are ignored.
 */
final class ItemHandler extends Handler {

    @Override
    public final void handleMessage(Message message)
    {
        // Codes come from AppItemDownloadCallback. Code 1 re-reads the download state instead of
        // taking it from the message.
        switch(message.what)
        {
        case 0:
            layout.downloadText.setText("\u8BF7\u7A0D\u5019...");
            return;

        case 1:
            layout.refreshDownloadState();
            return;
        }
    }

    ItemHandler(ApkAdapter.AppItemLayout layout)
    {
        this.layout = layout;
    }

    final ApkAdapter.AppItemLayout layout;
}
