package com.norvetor.veldezo.init;

import android.app.Activity;
import android.view.View;

/**
 * The button of the request progress dialog: closes the dialog and cancels the request.
 */
final class RequestTaskClickListener implements View.OnClickListener {
    final RequestTask task;

    RequestTaskClickListener(RequestTask task, Activity activity) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.loadingDialog.dismiss();
        task.cancel(true);
    }
}
