/*
 * Closes the main SDK screen when clicked, by finishing WMMainActivity.
 */
package com.norvetor.sdk;

import android.view.View;

final class MainFinishClickListener implements View.OnClickListener {
        final WMMainActivity activity;

        MainFinishClickListener(final WMMainActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
            activity.finish();
        }
    }
