/*
 * Runs on the float service's handler after the check finds no logged-in account, removing the
 * small and big floating windows through the context held in the SDK init info.
 */
package com.norvetor.sdk;

import com.norvetor.veldezo.widget.FloatWindowMgr;

final class RemoveFloatWindowsTask implements Runnable {
        final FloatCheckTask task;

        RemoveFloatWindowsTask(final FloatCheckTask task) {
            this.task = task;
        }

        public final void run() {

        	FloatWindowMgr.removeSmallWindow(WMManager.getInstance(task.service.getApplicationContext()).getSdkInitInfo().getContext());
        	FloatWindowMgr.removeBigWindow(WMManager.getInstance(task.service.getApplicationContext()).getSdkInitInfo().getContext());

        }
    }
