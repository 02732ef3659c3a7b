package com.norvetor.veldezo.init;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Back on the request progress dialog cancels the request; its listener gets no callback then.
 */
final class RequestTaskCancelListener implements DialogInterface.OnCancelListener {
    final RequestTask task;

    RequestTaskCancelListener(RequestTask task, Activity activity) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
