package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.utils.WMStatusCode;

/**
 * Other-pay link handler for the pay screen: reports result code 666 to the activity, then
 * finishes it.
 */
final class OtherPayClickListener implements View.OnClickListener {

    final WMPayActivity activity;

    OtherPayClickListener(WMPayActivity activity) {
        this.activity = activity;
    }

    /**
     * The result is reported before finish so the notification runs while the activity is still
     * alive.
     */
    public final void onClick(View view) {
        // finish does not end this method; the activity is torn down only after onClick returns.
        activity.notifyPayResult(WMStatusCode.user_choose_other_pay);
        activity.finish();
    }
}
