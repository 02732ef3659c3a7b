package com.norvetor.sdk;

import android.content.Context;
import android.view.View;

import com.norvetor.veldezo.widget.ActionPopup;

final class HistoryDeleteAction extends ActionPopup {
        final WMHistoryActivity activity;

        HistoryDeleteAction(final WMHistoryActivity param1, Context param2, View param3) {
            super(param2, param3);
            activity = param1;
        }

        @Override
        public final void onRefresh() {

            activity.loadRecords(activity.mode);
        }
    }
