/*
 * Collects the profile form into a LoginInfo and sends it through RequestTask for the current
 * account.
 */
package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.init.RequestTask;

/**
 * Submit of the profile page: sends nick, phone, QQ and email (mode 8); the server checks them.
 */
final class UserInfoSubmitListener implements View.OnClickListener {
	UserInfoSubmitListener(WMActionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// No field is checked here, so an empty box is sent as an empty string. The account comes
		// from WMManager, not from the form.
		LoginInfo info = new LoginInfo();
		info.setAccount(WMManager.getInstance(activity).getCurUserInfo().getAccount());
		info.setNick(activity.nickEd.getText().toString());
		info.setPhone(activity.phoneEd.getText().toString());
		info.setQq(activity.qqEd.getText().toString());
		info.setEmail(activity.emailEd.getText().toString());
		info.setMode(8);
		activity.requestTask = new RequestTask(activity.actionActivity, info, activity.actionActivity);
		activity.requestTask.execute();
	}

	final WMActionActivity activity;
}
