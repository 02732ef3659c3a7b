/*
 * Handles the download button of the progress dialog. It sends the update's download URL to an
 * ACTION_VIEW intent, so whichever installed app handles that URI, such as a browser, opens it.
 */
package com.norvetor.veldezo.init;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.veldezo.entity.SDKInitInfo.AppUpdateInfo;

final class OpenUrlClickListener implements View.OnClickListener {
    final InitTask owner;
    final AppUpdateInfo info;
    final Activity activity;

    OpenUrlClickListener(InitTask owner, AppUpdateInfo info, Activity activity) {
        this.owner = owner;
        this.info = info;
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        // Uses the URL copied from the server's appUpdate data during initSdk.
        Uri uri = Uri.parse(info.updateUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
