package com.norvetor.veldezo.widget;

import android.view.View;

/**
 * 菜单项“联系我们”：打开用户中心的该Tab
 */
final class OursClickListener implements View.OnClickListener {
	final FloatWindowBigView view;

	OursClickListener(FloatWindowBigView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		FloatWindowBigView.openTab(view, 2);
	}
}
