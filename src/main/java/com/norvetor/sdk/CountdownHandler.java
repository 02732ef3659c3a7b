/*
 * Drives the auto-login countdown of an AutoLoginDialog. Each tick message lowers the count and
 * schedules the next tick one second later. The tick that finds one second left reports true to
 * the callback and closes the dialog.
 */
package com.norvetor.sdk;

import android.os.Handler;
import android.os.Message;

import com.norvetor.veldezo.utils.WMLogger;

final class CountdownHandler extends Handler {
        final AutoLoginDialog dialog;

        CountdownHandler(final AutoLoginDialog dialog) {
            super();
            this.dialog = dialog;
        }

        public final void handleMessage(Message msg) {
            if (msg.what == AutoLoginDialog.DISMISS_MSG_WHAT) {
                // With countdown 2, it drops to 1, shows it, and queues one more tick; the
                // following tick takes the finish path.
                if (dialog.countdown > 1) {
                    --dialog.countdown;
                    dialog.contentText.setText(dialog.countdown + "秒后自动登录");
                    Message next = dialog.handler.obtainMessage();
                    next.what = AutoLoginDialog.DISMISS_MSG_WHAT;
                    dialog.handler.sendMessageDelayed(next, 1000);
                    return;
                }

                if (dialog.callback != null) {
                    dialog.callback.onResult(true);
                }

                // Drops any tick still queued so none fires on the closed dialog.
                dialog.handler.removeMessages(AutoLoginDialog.DISMISS_MSG_WHAT);
                dialog.handler.sendEmptyMessage(200);
                WMLogger.e("WMDialog  dismiss");
                // A failing dismiss is logged instead of thrown.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    WMLogger.e("WMDialog  dismiss error");
                    e.printStackTrace();
                }
            }

        }
    }
