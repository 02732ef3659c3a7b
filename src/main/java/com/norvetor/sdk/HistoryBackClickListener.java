/*
 * Closes the history screen when clicked, by finishing WMHistoryActivity.
 */
package com.norvetor.sdk;

import android.view.View;

final class HistoryBackClickListener implements View.OnClickListener {
        final WMHistoryActivity activity;

        HistoryBackClickListener(final WMHistoryActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View view) {
            activity.finish();
        }
    }
