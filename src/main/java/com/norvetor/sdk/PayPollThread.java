/*
 * Polls the server once for the recharge status of the payment screen's order on a background
 * thread and acts on the reply. Status 1 stores the new balance, may open the dialog screen and
 * closes the payment screen. Statuses 0 and 3 ask the activity's payOrderHandler for another poll
 * later, up to a limit, and status 2 fails the payment. retryType chooses the delay and the code
 * the handler gets back.
 */
package com.norvetor.sdk;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norvetor.veldezo.utils.HttpFetcher;
import com.norvetor.veldezo.utils.ParamEncoder;
import com.norvetor.veldezo.utils.SdkConfig;
import com.norvetor.veldezo.utils.WMLogger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class PayPollThread extends Thread {
        final WMPayActivity activity;

        PayPollThread(final WMPayActivity activity) {
            this.activity = activity;
        }

        public final void run() {
            // Gives this thread a message queue. Looper.loop at the end then blocks, serving it
            // until the looper is quit, while the early returns skip it and end the thread.
            Looper.prepare();

            // idx carries the current time in milliseconds, so every poll's parameters differ.
            String post = "orderId=" + activity.orderId + "&userName=" + activity.userInfo.getAccount() + "&idx=" + System.currentTimeMillis();
            WMLogger.d(this.getClass(), "paramString:" + post);
            post = ParamEncoder.encode(post);
            // configLoaded picks testHost; otherwise sdkHost.
            String host = SdkConfig.configLoaded ? SdkConfig.testHost : SdkConfig.sdkHost;
            // The encoded string is URL-encoded again as UTF-8 and sent as the single p parameter.
            HttpEntity entity = HttpFetcher.fetchEntity(activity, host + "/action/user/findRecharge?p=" + WMPayActivity.urlEncode(post, "utf-8"));
            // No response is treated as a failed payment and closes the query dialog.
            if (entity == null) {
                activity.queryDialog.dismiss();
                activity.onPayFailed();
                return;
            }

            try {
            	String result = EntityUtils.toString(entity);
                if (TextUtils.isEmpty(result)) {
                    activity.queryDialog.dismiss();
                    activity.onPayFailed();
                    return;
                }

                WMLogger.d("string:" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                    	JSONObject json = new JSONObject(result);
                        // A missing or non-integer status throws JSONException, which is only
                        // printed, so the query dialog stays open. A status outside 0 to 3
                        // likewise changes nothing.
                        int status = json.getInt("status");
                        if (status == 1) {
                            JSONObject data = json.getJSONObject("data");
                            // miBi becomes the user's new balance.
                            activity.userInfo.setMaizi(data.getInt("miBi"));
                            if (activity.retryType == 1 || activity.retryType == 2) {
                                Intent intent = new Intent(activity, WMDialogActivity.class);
                                // The balance is compared with money divided by 100: e.g. money
                                // 600 gives 6, so a balance of 6 picks mode 1 and 5 picks mode 0.
                                if (activity.userInfo.getMaizi() >= activity.paymentInfo.getMoney() / 100) {
                                    intent.putExtra("mode", 1);
                                } else {

                                    intent.putExtra("mode", 0);
                                }

                                activity.startActivity(intent);
                            }

                            // Success stops further WeChat pay checks and closes both the query
                            // dialog and the payment screen.
                            WMManager.getInstance(activity).setCanCheckWechatPay(false);
                            activity.queryDialog.dismiss();
                            activity.finish();
                        } else if (status == 3 || status == 0) {
                        	// If queryCount starts at 0, the first two pending replies schedule
                        	// another poll and the third ends polling.
                        	activity.queryCount++;
                            if (activity.queryCount < 3) {
                                // Type 1 waits 5 seconds and posts 101, while types 2 and 0 wait
                                // 12 seconds and post 104 and 105. PayOrderHandler maps each code
                                // back to startQueryPolling with the same type.
                                if (activity.retryType == 1) {
                                    Message msg = Message.obtain();
                                    msg.what = 101;
                                    activity.payOrderHandler.sendMessageDelayed(msg, 5000);
                                } else if (activity.retryType == 2) {
                                    Message msg = Message.obtain();
                                    msg.what = 104;
                                    activity.payOrderHandler.sendMessageDelayed(msg, 12000);
                                } else if (activity.retryType == 0) {
                                    Message msg = Message.obtain();
                                    msg.what = 105;
                                    activity.payOrderHandler.sendMessageDelayed(msg, 12000);
                                }
                            } else {
                                activity.queryDialog.dismiss();
                                // When polls run out, types 2 and 0 treat the order as submitted,
                                // while type 1 treats it as failed.
                                if (activity.retryType == 2 || activity.retryType == 0) {
                                    activity.onOrderSubmitted();
                                } else {

                                    activity.onPayFailed();
                                }
                            }
                        } else if (status == 2) {
                            activity.queryDialog.dismiss();
                            activity.onPayFailed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Looper.loop();
        }
    }
