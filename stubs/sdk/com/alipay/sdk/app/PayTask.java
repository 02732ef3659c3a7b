// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing, not the real SDK):
// pay() answers unpaid (resultStatus 4000) unless a test called answerPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
				: "resultStatus={4000};memo={unpaid};result={}";
	}
}
