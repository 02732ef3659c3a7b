package com.norvetor.sdk;

import com.norvetor.veldezo.utils.ShakeListener;
import com.norvetor.veldezo.widget.FloatWindowMgr;

/**
 * Shake handler that flips the exit-float flag and redraws floating windows (hides, shows, or
 * creates the small window again), but only while its dialog does not show.
 */
final class ShakeFloatListener implements ShakeListener.OnShakeListener {

    final BaseActivity activity;

    ShakeFloatListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShake() {
        // Shakes that come while the small-view dialog is open are ignored.
        if (!FloatWindowMgr.isSmallViewDialogShowing()) {
            if (WMManager.getInstance(activity.activity).getExitFloat()) {
                WMManager.getInstance(activity.activity).setExitFloat(false);
            } else {
                WMManager.getInstance(activity.activity).setExitFloat(true);
            }
            // Called after the flag flip so the windows redraw using the new state.
            FloatWindowMgr.changeAllWindowsState(activity.getApplicationContext());
        }
    }
}
