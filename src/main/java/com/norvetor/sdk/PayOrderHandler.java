/*
 * Main-thread handler of the payment screen. What 100 carries the order reply. Codes 101, 104 and
 * 105 restart status polling with retry types 1, 2 and 0, matching the codes PayPollThread posts.
 * 102 and any other code do nothing here.
 */
package com.norvetor.sdk;

import android.os.Handler;
import android.os.Message;

import com.norvetor.veldezo.http.bean.ResponseBean;
import com.norvetor.veldezo.init.PayOrderTask;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMUtils;

final class PayOrderHandler extends Handler {
        final WMPayActivity activity;

        PayOrderHandler(final WMPayActivity activity) {
            this.activity = activity;
        }

        public final void handleMessage(Message msg) {
            if (msg.what == 100) {
                ResponseBean rsp = (ResponseBean) msg.obj;
                WMLogger.d(this.getClass(), "r0: " + rsp.getCode() + ", r1: "
                        + rsp.getMessage() + ", r6: " + rsp.getData() + ", rq: "
                        + rsp.getUrl() + ", hmac: " + rsp.getSign());
                // Sign and message are saved on the activity before the check, so they are kept
                // even when the order is rejected.
                activity.expectedSign = rsp.getSign();
                activity.resultCode = rsp.getMessage();
                // Only message "1" counts as accepted; anything else shows an error and reports
                // 993.
                if (!rsp.getMessage().equals("1")) {
                    WMUtils.showMsg(activity, "订单提交失败!");
                    activity.notifyPayResult(993);
                    return;
                }

                // E.g. code C, message 1, data D and url U give
                // getR0_Cmd=C&getR1_Code=1&getR6_Order=D&getRq_ReturnMsg=U.
                String data = "getR0_Cmd=" + rsp.getCode() + "&getR1_Code="
                        + rsp.getMessage() + "&getR6_Order=" + rsp.getData()
                        + "&getRq_ReturnMsg=" + rsp.getUrl();
                PayOrderTask task = new PayOrderTask(activity, data, 2);
                task.execute();
            } else if (msg.what != 102) {
                if (msg.what == 101) {
                	activity.startQueryPolling(1);
                } else if (msg.what == 104) {
                	activity.startQueryPolling(2);
                } else if (msg.what == 105) {
                	activity.startQueryPolling(0);
                }
            }

            // Reached for every code except a rejected order, which returns early.
            super.handleMessage(msg);
        }
    }
