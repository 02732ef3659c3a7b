/*
 * Periodic timer check for the floating window. It runs on the timer's thread and only decides;
 * each window change is posted to the service's handler as a Runnable. With the game in front and
 * the service running, it asks for the small window. Otherwise it removes the windows when no
 * account is logged in, or hides them unless the small-view dialog is open.
 */
package com.norvetor.sdk;

import com.norvetor.veldezo.widget.FloatWindowMgr;

import java.util.TimerTask;

final class FloatCheckTask extends TimerTask {
        final WMFloatService service;

        FloatCheckTask(final WMFloatService service) {
            super();
            this.service = service;
        }

        public final void run() {
            if (service.isGameOnTop() && service.running) {
                service.handler.post(new ShowSmallWindowTask(FloatCheckTask.this));
            } else {
                String userName = WMManager.getInstance(service.getApplicationContext()).getCurUserInfo().getAccount();
                if (userName == null) {
                	// Clearing running keeps later checks out of the show branch until it is set
                	// again.
                	service.running = false;
                    service.handler.post(new RemoveFloatWindowsTask(FloatCheckTask.this));
                } else {

                    if (!FloatWindowMgr.isSmallViewDialogShowing()) {
                        service.handler.post(new HideFloatWindowsTask(FloatCheckTask.this));
                    }
                }
            }

        }
    }
