package com.norvetor.sdk;

import android.view.View;

/**
 * Close handler for the pay screen: reports result code 666 to the activity, then finishes it.
 */
final class PayCloseClickListener2 implements View.OnClickListener {

    final WMPayActivity activity;

    PayCloseClickListener2(WMPayActivity activity) {
        this.activity = activity;
    }

    /**
     * The result is reported before finish so the notification runs while the activity is still
     * alive.
     */
    public final void onClick(View view) {
        activity.notifyPayResult(666);
        activity.finish();
    }
}
