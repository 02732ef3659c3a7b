package com.norvetor.veldezo.widget;

import android.view.View;

/**
 * 菜单项“更多游戏”：打开用户中心的该Tab
 */
final class GameClickListener implements View.OnClickListener {
	final FloatWindowBigView view;

	GameClickListener(FloatWindowBigView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		FloatWindowBigView.openTab(view, 1);
	}
}
