/*
 * Handles the cancel button of the download progress dialog. It dismisses the owner's
 * progressDialog, which showUpdateProgress must have created first, then finishes the activity.
 */
package com.norvetor.veldezo.init;

import android.app.Activity;
import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final InitTask owner;
    final Activity activity;

    CloseClickListener(InitTask owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        owner.progressDialog.dismiss();
        activity.finish();
    }
}
