/*
 * Reacts to the auto-login dialog being cancelled by reporting false to its callback and dropping
 * queued countdown ticks, so the countdown cannot later report true.
 */
package com.norvetor.sdk;

import android.content.DialogInterface;
import android.util.Log;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
        final AutoLoginDialog dialog;

        DialogCancelListener(final AutoLoginDialog dialog) {
            this.dialog = dialog;
        }

        public final void onCancel(DialogInterface dialogInterface) {
            Log.e("yich", "canle");
            // Ticks are removed only when a callback is set.
            if (dialog.callback != null) {
                dialog.callback.onResult(false);
                dialog.handler.removeMessages(AutoLoginDialog.DISMISS_MSG_WHAT);
            }

            return;
        }
    }
