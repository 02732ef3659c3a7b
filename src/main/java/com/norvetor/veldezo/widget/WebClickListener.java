package com.norvetor.veldezo.widget;

import android.view.View;

/**
 * 菜单项“游戏官网”：打开用户中心的该Tab
 */
final class WebClickListener implements View.OnClickListener {
	final FloatWindowBigView view;

	WebClickListener(FloatWindowBigView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		FloatWindowBigView.openTab(view, 3);
	}
}
