/*
 * Runs on the float service's handler and creates the small floating window unless a floating
 * window is already showing or the manager's exit-float flag is set, so repeated checks add no
 * second window.
 */
package com.norvetor.sdk;

import com.norvetor.veldezo.widget.FloatWindowMgr;

final class ShowSmallWindowTask implements Runnable {
        final FloatCheckTask task;

        ShowSmallWindowTask(final FloatCheckTask task) {
            this.task = task;
        }

        public final void run() {
            if (!FloatWindowMgr.isWindowShowing() && !WMManager.getInstance(task.service.getApplicationContext()).getExitFloat()) {
            	FloatWindowMgr.createSmallWindow(WMManager.getInstance(task.service.getApplicationContext()).getSdkInitInfo().getContext());
            }

        }
    }
