/*
 * Action popup bound to the history screen; when the popup asks for a refresh, the screen reloads
 * its records.
 */
package com.norvetor.sdk;

import android.content.Context;
import android.view.View;

import com.norvetor.veldezo.widget.ActionPopup;

final class HistoryDeleteAction extends ActionPopup {
        final WMHistoryActivity activity;

        HistoryDeleteAction(final WMHistoryActivity activity, Context context, View view) {
            super(context, view);
            this.activity = activity;
        }

        @Override
        public final void onRefresh() {

            // Reloads with the screen's current mode so the same list stays shown.
            activity.loadRecords(activity.mode);
        }
    }
