/*
 * Switches the main screen's visible fragment when the tab changes. One transaction hides every
 * fragment found by tag, showTab is called for the chosen index, and then the transaction is
 * committed. Tab ids map to indexes 0 to 3 (user, game, ours, web), and currentTab records the
 * choice.
 */
package com.norvetor.sdk;

import android.support.v4.app.FragmentManager;
import android.widget.TabHost;

import com.norvetor.veldezo.utils.WMLogger;

final class MainTabChangeListener implements TabHost.OnTabChangeListener {
        final WMMainActivity activity;

        MainTabChangeListener(final WMMainActivity activity) {
            this.activity = activity;
        }

        public final void onTabChanged(String tabId) {
            // Message tips are refreshed on every tab change, before the fragments are switched.
            activity.refreshMsgTips();
            WMLogger.w("tabId" + tabId);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Fragments are looked up again on each change and stored on the activity; one not yet
            // added comes back null and is skipped.
            activity.userFragment = (FragmentUser) fragmentManager.findFragmentByTag(WMMainActivity.userTag);
            activity.gameFragment = (FragmentGame) fragmentManager.findFragmentByTag(WMMainActivity.gameTag);
            activity.oursFragment = (FragmentOurs) fragmentManager.findFragmentByTag(WMMainActivity.oursTag);
            activity.webFragment = (FragmentWeb) fragmentManager.findFragmentByTag(WMMainActivity.webTag);
            // Kept on the activity; showTab runs between this and the commit below.
            activity.fragmentTransaction = fragmentManager.beginTransaction();
            if (activity.userFragment != null) {
            	activity.fragmentTransaction.hide(activity.userFragment);
            }

            if (activity.gameFragment != null) {
            	activity.fragmentTransaction.hide(activity.gameFragment);
            }

            if (activity.oursFragment != null) {
            	activity.fragmentTransaction.hide(activity.oursFragment);
            }

            if (activity.webFragment != null) {
            	activity.fragmentTransaction.hide(activity.webFragment);
            }

            // Tags match case-insensitively.
            if (tabId.equalsIgnoreCase(WMMainActivity.userTag)) {
            	activity.showTab(0);
                activity.currentTab = 0;
            } else if (tabId.equalsIgnoreCase(WMMainActivity.gameTag)) {
            	activity.showTab(1);
                activity.currentTab = 1;
            } else if (tabId.equalsIgnoreCase(WMMainActivity.oursTag)) {
            	activity.showTab(2);
                activity.currentTab = 2;
            } else if (tabId.equalsIgnoreCase(WMMainActivity.webTag)) {
            	activity.showTab(3);
                activity.currentTab = 3;
            } else {
            	// An unknown tab id re-shows the last chosen tab and leaves currentTab as it was.
            	activity.showTab(activity.currentTab);
            }

            activity.fragmentTransaction.commit();
        }
    }
