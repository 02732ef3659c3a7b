package com.norvetor.sdk;

import android.content.Context;
import android.view.View;

import com.norvetor.veldezo.widget.ViewActionHelper;

final class HistoryDeleteAction extends ViewActionHelper {
        final WMHistoryActivity activity;

        HistoryDeleteAction(final WMHistoryActivity param1, Context param2, View param3) {
            super(param2, param3);
            activity = param1;
        }

        @Override
        public final void onAction() {

            WMHistoryActivity.loadRecords(activity, activity.mode);
        }
    }
