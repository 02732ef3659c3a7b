/*
 * Checks the change-password form and, when it passes, sends the change for the current account
 * through RequestTask.
 */
package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.WMUtils;

/**
 * Submit of the change-password page: checks the three passwords, then sends mode 2.
 */
final class UpdatePwdClickListener implements View.OnClickListener {
	UpdatePwdClickListener(WMActionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		String current = activity.currentPwd.getText().toString();
		String pwd = activity.newPwd.getText().toString();
		String again = activity.newPwdAgain.getText().toString();
		// The repeat field gets no isPassword check of its own; it passes only by equalling the
		// new password exactly. If either check fails, nothing is sent.
		if (WMUtils.isPassword(activity, current) && WMUtils.isPassword(activity, pwd)) {
			if (!pwd.equals(again)) {
				WMUtils.showMsg(activity, "两次输入的新密码不一致");
				return;
			}
			LoginInfo info = new LoginInfo();
			info.setAccount(WMManager.getInstance(activity).getCurUserInfo().getAccount());
			info.setPassword(current);
			info.setNewPwd(pwd);
			// The current password goes in password and the new one in newPwd, so the server can
			// check the old one first.
			info.setMode(2);
			activity.requestTask = new RequestTask(activity.actionActivity, info, activity.actionActivity);
			activity.requestTask.execute();
		}
	}

	final WMActionActivity activity;
}
