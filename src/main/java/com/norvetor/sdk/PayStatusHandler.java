package com.norvetor.sdk;

import android.os.Handler;
import android.os.Message;

final class PayStatusHandler extends Handler {
        final WMPayActivity activity;

        PayStatusHandler(final WMPayActivity param) {
            super();
            activity = param;
        }

        public final void handleMessage(Message param) {
            if (param.what == 100) {
                this.activity.setPayButtonEnabled(true);
            }

        }
    }
