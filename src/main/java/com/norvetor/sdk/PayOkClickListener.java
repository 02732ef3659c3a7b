/*
 * Tells the SDK listener that payment was cancelled, using fail_pay_cancel, then closes the dialog
 * screen, so the listener hears of it before finish.
 */
package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.utils.WMStatusCode;

final class PayOkClickListener implements View.OnClickListener {
        final WMDialogActivity activity;

        PayOkClickListener(final WMDialogActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
        	WMManager.getInstance(activity).getSdkInitInfo().getSdkListener().onPay(WMStatusCode.fail_pay_cancel);
            activity.finish();
        }
    }
