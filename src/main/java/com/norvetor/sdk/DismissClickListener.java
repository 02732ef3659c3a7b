package com.norvetor.sdk;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
        final AutoLoginDialog dialog;

        DismissClickListener(final AutoLoginDialog param) {
            dialog = param;
        }

        public final void onClick(View param) {
            if (dialog.callback != null) {
                dialog.callback.onResult(false);
                dialog.handler.removeMessages(AutoLoginDialog.DISMISS_MSG_WHAT);
            }

            dialog.dismiss();
            return;
        }
    }
