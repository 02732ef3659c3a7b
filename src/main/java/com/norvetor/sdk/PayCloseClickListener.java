/*
 * Closes the payment screen when clicked, by finishing WMPayActivity.
 */
package com.norvetor.sdk;

import android.view.View;

final class PayCloseClickListener implements View.OnClickListener {
        final WMPayActivity activity;

        PayCloseClickListener(final WMPayActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
            activity.finish();
        }
    }
