// Stand-in for the UnionPay plugin's com.unionpay.UPPayAssistEx (billing, not the real SDK):
// opens the PayActivity stand-in for the order's tn.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static int startPayByJAR(Activity activity, Class payActivity,
			String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
		return 0;
	}
}
