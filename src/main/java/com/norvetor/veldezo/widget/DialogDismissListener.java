package com.norvetor.veldezo.widget;

import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框关闭后重新显示小悬浮窗（未被隐藏时）
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
	final FloatWindowSmallView view;

	DialogDismissListener(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		view.dialogShowing = false;
		if (view.isVisible()) {
			view.setVisibility(View.VISIBLE);
		}
	}
}
