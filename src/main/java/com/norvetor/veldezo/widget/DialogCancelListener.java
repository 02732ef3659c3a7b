package com.norvetor.veldezo.widget;

import android.view.View;

/**
 * 退出悬浮窗对话框的“取消”
 */
final class DialogCancelListener implements View.OnClickListener {
	final FloatWindowSmallView view;

	DialogCancelListener(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		view.dialog.dismiss();
	}
}
