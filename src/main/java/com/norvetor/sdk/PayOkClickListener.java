package com.norvetor.sdk;

import android.view.View;

final class PayOkClickListener implements View.OnClickListener {
        final WMDialogActivity activity;

        PayOkClickListener(final WMDialogActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
        	WMManager.getInstance(activity).getSdkInitInfo().getSdkListener().onPay(949);
            activity.finish();
        }
    }
