/*
 * Handles a tap on an app row's install button. If the manager reports the row's package as done,
 * it installs the package at once; otherwise it starts a download through the row's layout,
 * passing the item's id, title, package, URL, size, star, version code and icon.
 */
package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.utils.WMTools;

final class AppItemInstallClickListener implements View.OnClickListener {
        final ApkAdapter.AppItemLayout layout;

        AppItemInstallClickListener(final ApkAdapter.AppItemLayout layout) {
            this.layout = layout;
        }

        public final void onClick(final View view) {
            if (WMManager.getInstance(this.layout.parentAdapter.context).getIsDone(this.layout.item.getPackageName())) {
                // getExpAppData gets the id, title and package, with zero in the other numeric
                // slots, null and false.
                WMTools.installApk(this.layout.parentAdapter.context, WMTools.getExpAppData(0, this.layout.item.getId(), this.layout.item.getTitle(), this.layout.item.getPackageName(), 0, 0, 0, null, false));
                return;
            } else {
            	ApkAdapter.AppItemLayout.startDownload(this.layout, this.layout.item.getId(), this.layout.item.getTitle(), this.layout.item.getPackageName(), this.layout.item.getDownloadUrl(), this.layout.item.getFileSize(), this.layout.item.getStar(), this.layout.item.getVersionCode(), this.layout.item.getIconUrl());
                return;
            }
        }
    }
