/*
 * Handles the pay button of the dialog screen. In mode 1 it starts a ConsumeCurrencyTask for the
 * manager's current payment info, with the activity as context and listener. In any other mode it
 * opens WMPayActivity with "from" set to 0 and closes the dialog.
 */
package com.norvetor.sdk;

import android.content.Intent;
import android.view.View;

import com.norvetor.veldezo.init.ConsumeCurrencyTask;

final class PayClickListener implements View.OnClickListener {
        final WMDialogActivity activity;

        PayClickListener(final WMDialogActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
            if (activity.mode == 1) {
                activity.pendingTask = new ConsumeCurrencyTask(activity,
                		WMManager.getInstance(activity).getSDKPaymentInfo(),
                        activity);
                // Kept in pendingTask; the dialog stays open while it runs.
                activity.pendingTask.execute();
            } else {
                Intent intent = new Intent(activity, WMPayActivity.class);
                intent.putExtra("from", 0);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
