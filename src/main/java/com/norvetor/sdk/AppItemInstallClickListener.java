package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.utils.WMTools;

final class AppItemInstallClickListener implements View.OnClickListener {
        final ApkAdapter.AppItemLayout layout;

        AppItemInstallClickListener(final ApkAdapter.AppItemLayout param) {
            layout = param;
        }

        public final void onClick(final View view) {
            if (WMManager.getInstance(this.layout.parentAdapter.context).getIsDone(this.layout.item.getPackageName())) {
                WMTools.installApk(this.layout.parentAdapter.context, WMTools.getExpAppData(0, this.layout.item.getAppId(), this.layout.item.getAppName(), this.layout.item.getPackageName(), this.layout.item.getIconUrl(), this.layout.item.getVersionName(), this.layout.item.getVersionCode(), this.layout.item.getDescription(), false));
                return;
            } else {
            	ApkAdapter.AppItemLayout.startDownload(this.layout, this.layout.item.getAppId(), this.layout.item.getAppName(), this.layout.item.getPackageName(), this.layout.item.getDownloadUrl(), this.layout.item.getIconUrl(), this.layout.item.getVersionName(), this.layout.item.getVersionCode(), this.layout.item.getDescription());
                return;
            }
        }
    }
