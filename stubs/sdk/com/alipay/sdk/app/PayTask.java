// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing, not the real SDK):
// pay() answers unpaid (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={4000};memo={unpaid};result={}";
	}
}
