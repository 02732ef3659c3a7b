/*
 * Click handler that closes the push message activity it was built with.
 */
package com.norvetor.sdk;

import android.view.View;

final class PushMsgCloseListener implements View.OnClickListener {

    final WMPushMsgActivity activity;

    PushMsgCloseListener(WMPushMsgActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.finish();
    }
}
