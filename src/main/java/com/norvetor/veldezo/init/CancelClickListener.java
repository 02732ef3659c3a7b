/*
 * Handles the cancel button of the forced-update dialog. It closes that dialog and finishes the
 * host activity, so declining the update ends the activity.
 */
package com.norvetor.veldezo.init;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final InitTask owner;
    final Dialog dialog;
    final Activity activity;

    CancelClickListener(InitTask owner, Dialog dialog, Activity activity) {
        this.owner = owner;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
