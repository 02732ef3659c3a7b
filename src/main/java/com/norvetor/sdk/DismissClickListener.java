/*
 * Handles the button in the countdown dialog: reports false to the callback, stops pending ticks,
 * then dismisses.
 */
package com.norvetor.sdk;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
        final AutoLoginDialog dialog;

        DismissClickListener(final AutoLoginDialog dialog) {
            this.dialog = dialog;
        }

        public final void onClick(View view) {
            if (dialog.callback != null) {
                dialog.callback.onResult(false);
                dialog.handler.removeMessages(AutoLoginDialog.DISMISS_MSG_WHAT);
            }

            // Dismisses even when no callback is set, leaving queued ticks in place.
            dialog.dismiss();
            return;
        }
    }
