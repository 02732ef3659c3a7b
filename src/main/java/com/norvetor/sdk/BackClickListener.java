/*
 * Click handler that finishes the WMApkDetailActivity it was built with, closing the detail
 * screen.
 */
package com.norvetor.sdk;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }

    BackClickListener(WMApkDetailActivity activity)
    {
        this.activity = activity;
    }

    final WMApkDetailActivity activity;
}
