package com.norvetor.veldezo.widget;

import android.view.View;

/**
 * 菜单项“用户中心”：打开用户中心的该Tab
 */
final class UserClickListener implements View.OnClickListener {
	final FloatWindowBigView view;

	UserClickListener(FloatWindowBigView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		FloatWindowBigView.openTab(view, 0);
	}
}
