/*
 * Parses the result string that AlipayPayRunnable posts and routes the outcome back to the pay
 * activity. Only status 9000 counts as success: when from is 0 it starts a query, and otherwise it
 * shows a message and finishes the activity. Any other status shows a message and reports code 992
 * through notifyPayResult.
 */
package com.norvetor.sdk;

import android.os.Handler;
import android.os.Message;

import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMUtils;

final class AlipayResultHandler extends Handler {

    final WMPayActivity activity;

    AlipayResultHandler(WMPayActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            return;

        case 100: // 'd'
            try
            {
                String result = (String)message.obj;
                WMLogger.d("ret:" + result);
                int statusStart = result.indexOf("resultStatus=");
                // Takes the text between "resultStatus={" and "};memo=", so
                // "resultStatus={9000};memo={}" yields "9000". If "};memo=" is absent, indexOf
                // gives -1 and substring throws, and the catch below only prints the stack trace.
                result = result.substring("resultStatus={".length() + statusStart, result.indexOf("};memo="));
                WMLogger.d(getClass(), "tradeStatus:" + result);
                if (result.equals("9000"))
                {
                    // With from equal to 0, the activity is neither finished nor shown a message
                    // here; it hands off to startQuery(1) instead.
                    if (activity.from== 0)
                    {
                        activity.startQuery(1);
                        return;
                    }
                    WMUtils.showMsg(activity, "充值成功!");
                    activity.finish();
                    return;
                }
                WMUtils.showMsg(activity, "支付失败");
                activity.notifyPayResult(992);
                return;
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                return;
            }
        }
    }
}
