/*
 * Submits a pay order from a worker thread. It reads price, product, account and card fields from
 * the pay activity, checks that the account, app id and callback URL are present, appends a path
 * of order details to the callback URL, takes the sign from the given JSON, and calls
 * PayConfig.createOrder. Each failure path shows a message and reports its own WMStatusCode
 * through notifyPayResult.
 */
package com.norvetor.sdk;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norvetor.veldezo.http.bean.PayConfig;
import com.norvetor.veldezo.http.bean.ResponseBean;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMStatusCode;
import com.norvetor.veldezo.utils.WMUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker thread that builds the order callback URL and submits the order, posting the response to
 * payOrderHandler.
 */
final class OrderSubmitThread extends Thread
{

    /**
     * JSON text that must carry a "sign" string field, which is passed on to createOrder.
     */
    final String payJson;
    final WMPayActivity activity;

     OrderSubmitThread(WMPayActivity activity, String payJson) {
       this.activity = activity;
        this.payJson = payJson;
    }

    public final void run()
    {
        // Prepares a Looper for this thread. Looper.loop at the end runs only on the paths that
        // reach createOrder, so the missing-value and JSON-error paths end the thread without
        // looping.
        Looper.prepare();
        String money = String.valueOf(activity.price);
        WMLogger.d("price.gotopay:" + money);
        String productName = activity.paymentInfo.getProductName();
        // Writes the converted card amount back onto the activity, so shared state changes before
        // any check below has passed.
        activity.cardAmount= WMPayActivity.amountToString(activity.selectedAmount);
        WMLogger.d("ka面额：" + activity.cardAmount);
        String userId = activity.userInfo.getAccount();
        // Each of the three checks below stops submission with its own status code, and no order
        // is created.
        if (TextUtils.isEmpty(userId))
        {
            WMUtils.showMsg(activity, "支付失败,请重新登录!");
            activity.notifyPayResult(WMStatusCode.fail_account_null);
        } else
        {
            String appId = WMUtils.getAppId(activity);
            if (TextUtils.isEmpty(appId))
            {
                WMUtils.showMsg(activity, "支付失败,请重新登录!");
                activity.notifyPayResult(WMStatusCode.fail_appid_null);
            } else
            {
                String imei = WMUtils.getIMEI(activity);
                String gameService = activity.paymentInfo.getExtStr();
                String sdkextStr = WMManager.getInstance(activity).getSdkInitInfo().getExtStr();
                // Divides the payment money by 100. If getMoney returns an integer type, the
                // remainder is dropped, so 1999 gives "19".
                String payMoney = String.valueOf(activity.paymentInfo.getMoney() / 100);
                // callback path: appId_userId_extStr_imei_sdkExtStr_from_money
                StringBuffer callbackPath = (new StringBuffer()).append(appId).append("_").append(userId).append("_").append(gameService).append("_").append(imei).append("_").append(sdkextStr).append("_").append(activity.from).append("_").append(payMoney);
                // The callback base URL comes from WMManager, and an empty one fails with
                // fail_urlcallback_null.
                String callbackUrl = WMManager.getInstance(activity).getWMYeeUrlCallBack();
                if (TextUtils.isEmpty(callbackUrl))
                {
                    WMUtils.showMsg(activity, "支付失败,请重新登录!");
                    activity.notifyPayResult(WMStatusCode.fail_urlcallback_null);
                } else
                {
                    // For example, a base "B" and a path "a_u_e_i_s_0_19" give "B/a_u_e_i_s_0_19".
                    callbackUrl = callbackUrl + "/" + callbackPath.toString();
                    String sign = "";
                    try
                    {
                        // A missing or malformed sign field ends up in the catch below, which
                        // reports fail_jsonexception and dismisses the pay dialog if one exists.
                        sign = (new JSONObject(payJson)).getString("sign");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        WMUtils.showMsg(activity, "订单提交失败!");
                        activity.notifyPayResult(WMStatusCode.fail_jsonexception);
                        if (activity.payDialog != null)
                            activity.payDialog.dismiss();
                        // Returns before Looper.loop, so the thread ends right after reporting.
                        return;
                    }
                    try
                    {
                        // Response code 100 on payOrderHandler carries the ResponseBean;
                        // RuntimeExceptions become code 986.
                        ResponseBean bean = PayConfig.createOrder(activity.orderId, money, "true", productName, "游戏类型", "游戏描述", callbackUrl, "feedback", activity.cardAmount, activity.cardSerial, activity.cardPwd, activity.cardType, "1", userId, String.valueOf(activity.orderTime), sign);
                        // obtainMessage takes a Message from the pool that is already targeted at
                        // payOrderHandler.
                        Message message = activity.payOrderHandler.obtainMessage();
                        message.what = 100;
                        message.obj = bean;
                        activity.payOrderHandler.sendMessage(message);
                    }
                    catch (RuntimeException e)
                    {
                        WMUtils.showMsg(activity, "订单提交失败!");
                        activity.notifyPayResult(WMStatusCode.fail_runtimeexception);
                        if (activity.payDialog != null)
                            activity.payDialog.dismiss();
                    }
                    // loop blocks this thread until its Looper is quit, so the thread stays alive
                    // after both the success path and the RuntimeException path.
                    Looper.loop();
                }
            }
        }
    }
}
