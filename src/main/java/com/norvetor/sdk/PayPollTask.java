package com.norvetor.sdk;

import java.util.TimerTask;

/**
 * Timer tick that re-enables the pay button on the activity's handler thread by posting message 100.
 */
final class PayPollTask extends TimerTask {

    final WMPayActivity activity;

    PayPollTask(WMPayActivity activity) {
       this.activity = activity;
    }

    public final void run()
    {
        activity.payStatusHandler.sendEmptyMessage(100);
    }
}
