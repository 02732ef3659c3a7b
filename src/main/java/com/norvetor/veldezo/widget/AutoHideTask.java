package com.norvetor.veldezo.widget;

/**
 * 展开4秒后自动收起
 */
final class AutoHideTask implements Runnable {
	final FloatWindowBigView view;

	AutoHideTask(FloatWindowBigView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		FloatWindowBigView.slideOut(view, view.side);
	}
}
