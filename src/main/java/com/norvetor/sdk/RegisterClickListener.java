package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.WMUtils;

/**
 * Sends a mode 1 request with the account and password. It does so only when the agreement box is
 * checked and both values pass WMUtils validation. The result goes to activity.actionActivity, which serves as
 * both context and callback.
 */
final class RegisterClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view)
    {
        String account;
        String password;
        // The agreement check comes first. When it is unchecked, no validation runs and only the
        // prompt is shown.
        if(activity.agreeCb.isChecked())
        {
            account = activity.accountEd.getText().toString();
            password = activity.pwdEd.getText().toString();
            // isPassword runs only when the account passes.
            if(WMUtils.isAccount(activity, account) && WMUtils.isPassword(activity, password))
            {
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setAccount(account);
                loginInfo.setPassword(password);
                loginInfo.setMode(1);
                // This replaces any task kept on requestTask; the earlier one is not cancelled
                // here.
                activity.requestTask = new RequestTask(activity.actionActivity, loginInfo, activity.actionActivity);
                activity.requestTask.execute();
            }
        }else{
        	
        WMUtils.showMsg(activity, "请先阅读协议并勾选"); 	
        }
    }

    RegisterClickListener(WMActionActivity activity)
    {
        this.activity = activity;
    }

    final WMActionActivity activity;
}
