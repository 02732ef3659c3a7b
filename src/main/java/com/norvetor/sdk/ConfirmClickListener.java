/*
 * Turns the tap into a login with the account just created, after closing the dialog.
 */
package com.norvetor.sdk;

import android.view.View;

import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.init.RequestTask;

/**
 * OK on the "registered" dialog: logs in with the new account (mode 0, password saved).
 */
final class ConfirmClickListener implements View.OnClickListener {
	ConfirmClickListener(WMActionActivity activity, LoginInfo loginInfo,
			AutoLoginDialog dialog) {
		this.activity = activity;
		this.loginInfo = loginInfo;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		loginInfo.setSavePwd(true);
		loginInfo.setMode(0);
		// The task is stored in the activity's requestTask, replacing any earlier one. The
		// activity is both its context and its listener.
		activity.requestTask = new RequestTask(activity, loginInfo, activity);
		activity.requestTask.execute();
	}

	final WMActionActivity activity;
	final LoginInfo loginInfo;
	final AutoLoginDialog dialog;
}
