/*
 * Re-enables the payment screen's pay button when it receives message 100; every other message
 * code is ignored.
 */
package com.norvetor.sdk;

import android.os.Handler;
import android.os.Message;

final class PayStatusHandler extends Handler {
        final WMPayActivity activity;

        PayStatusHandler(final WMPayActivity activity) {
            super();
            this.activity = activity;
        }

        public final void handleMessage(Message msg) {
            if (msg.what == 100) {
                this.activity.setPayButtonEnabled(true);
            }

        }
    }
