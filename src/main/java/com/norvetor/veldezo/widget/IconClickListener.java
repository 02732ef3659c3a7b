package com.norvetor.veldezo.widget;

import android.view.View;

/**
 * 点击大悬浮窗的图标时收起
 */
final class IconClickListener implements View.OnClickListener {
	final FloatWindowBigView view;

	IconClickListener(FloatWindowBigView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		FloatWindowBigView.slideOut(view, view.side);
	}
}
