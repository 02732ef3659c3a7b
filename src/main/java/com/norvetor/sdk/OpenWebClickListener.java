/*
 * Forwards a click to the web fragment's go2GuanWang, and does nothing while the main screen has
 * no web fragment.
 */
package com.norvetor.sdk;

import android.view.View;

final class OpenWebClickListener implements View.OnClickListener {
        final WMMainActivity activity;

        OpenWebClickListener(final WMMainActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
            if (activity.webFragment != null) {
                activity.webFragment.go2GuanWang();
            }
        }
    }
