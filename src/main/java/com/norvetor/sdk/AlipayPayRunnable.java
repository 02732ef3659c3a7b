/*
 * Runs an Alipay PayTask payment for the given order string, then hands the raw result string to
 * the pay activity's alipayResultHandler as a message with code 100.
 */
package com.norvetor.sdk;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.norvetor.veldezo.utils.WMLogger;

final class AlipayPayRunnable implements Runnable {

    final String orderInfo;
    final WMPayActivity activity;

    AlipayPayRunnable(WMPayActivity activity, String orderInfo) {
        this.activity  = activity;
        this.orderInfo = orderInfo;
    }

    public final void run()
    {
        // The result is not used here; it goes back through the activity's handler, which does the
        // parsing and any UI work.
        String result = (new PayTask(activity)).pay(orderInfo);
        WMLogger.i(getClass(), "alipay_result:" + result);
        Message message = new Message();
        message.obj = result;
        // Code 100 is the only what value AlipayResultHandler acts on, so this code and the
        // handler must stay in step.
        message.what = 100;
        activity.alipayResultHandler.sendMessage(message);
    }
}
