package com.norvetor.veldezo.widget;

import android.view.animation.Animation;

/**
 * 收起动画结束后换回小悬浮窗
 */
final class SlideOutListener implements Animation.AnimationListener {
	final FloatWindowBigView view;

	SlideOutListener(FloatWindowBigView view) {
		this.view = view;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		FloatWindowMgr.removeBigWindow(view.context);
		FloatWindowMgr.createSmallWindow(view.context);
	}
}
