/*
 * Handles the login button: reads account and password from the fields, validates both, and starts
 * a RequestTask carrying a LoginInfo.
 */
package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.WMUtils;

final class LoginClickListener implements View.OnClickListener {
        final WMLoginActivity activity;

        LoginClickListener(final WMLoginActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
            String account = activity.accountEdit.getText().toString();
            String password = activity.pwdEdit.getText().toString();
            // The && means the password is checked only after the account passes; when either
            // fails, nothing is sent.
            if (WMUtils.isSecAccount(activity, account) && WMUtils.isPassword(activity, password)) {
            	com.norvetor.veldezo.entity.LoginInfo info = new com.norvetor.veldezo.entity.LoginInfo();
                info.setAccount(account);
                info.setPassword(password);
                // The remember-password checkbox state goes along with the request.
                info.setSavePwd(activity.rememberPwdBox.isChecked());
                info.setMode(0);
                // The activity serves as both context and result listener; the task is kept in
                // loginTask.
                activity.loginTask = new RequestTask(activity, info, activity);
                activity.loginTask.execute();
            }
        }
    }
