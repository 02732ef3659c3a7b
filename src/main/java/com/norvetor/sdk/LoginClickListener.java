package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.WMUtils;

final class LoginClickListener implements View.OnClickListener {
        final WMLoginActivity activity;

        LoginClickListener(final WMLoginActivity param) {
            activity = param;
        }

        public final void onClick(View v) {
            String account = activity.accountEdit.getText().toString();
            String psword = activity.pwdEdit.getText().toString();
            if (WMUtils.isSecAccount(activity, account) && WMUtils.isPassword(activity, psword)) {
            	com.norvetor.veldezo.entity.LoginInfo info = new com.norvetor.veldezo.entity.LoginInfo();
                info.setAccount(account);
                info.setPassword(psword);
                info.setSavePwd(activity.rememberPwdBox.isChecked());
                info.setMode(0);
                activity.loginTask = new RequestTask(activity, info, activity);
                activity.loginTask.execute();
            }
        }
    }
