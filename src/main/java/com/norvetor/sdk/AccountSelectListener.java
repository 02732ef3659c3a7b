/*
 * Handles a pick in the account drop-down. It lets the login screen apply the chosen entry, then
 * rebuilds the popup's list from every stored account except the one now in the account field, and
 * pushes that list back into the popup.
 */
package com.norvetor.sdk;

import android.text.TextUtils;

import com.norvetor.veldezo.entity.AccoutPwdInfo;
import com.norvetor.veldezo.widget.SpinerAbstractAdapter;

import java.util.List;

final class AccountSelectListener implements SpinerAbstractAdapter.IOnItemSelectListener {
        final WMLoginActivity activity;

        AccountSelectListener(final WMLoginActivity activity) {
            this.activity = activity;
        }

        public final void onItemClick(int pos) {
            WMLoginActivity.selectAccount(activity, pos);
            activity.accountList.clear();
            List<AccoutPwdInfo> userList = WMManager.getInstance(activity).getAllAccAndPwd();
            // Walks stored accounts from last to first, so the popup lists them in reverse of
            // stored order. The filter compares against the field text as it stands after
            // selectAccount ran; e.g. stored a (pwd x), b (no pwd), c (pwd z) with b in the field
            // gives c+z, a+x.
            for (int i = userList.size() - 1; i >= 0; --i) {
                if (!userList.get(i).getName().equals(activity.accountEdit.getText().toString())) {
                    String name = userList.get(i).getName();
                    if (!TextUtils.isEmpty(userList.get(i).getPwd())) {
                        name = name + "+" + userList.get(i).getPwd();
                    }

                    activity.accountList.add(name);
                }
            }

            activity.accountPopup.refreshData(activity.accountList);
            return;
        }
    }
