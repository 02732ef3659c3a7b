package com.norvetor.sdk;

import android.view.View;

final class HistoryBackClickListener implements View.OnClickListener {
        final WMHistoryActivity activity;

        HistoryBackClickListener(final WMHistoryActivity param) {
            activity = param;
        }

        public final void onClick(View param) {
            activity.finish();
        }
    }
