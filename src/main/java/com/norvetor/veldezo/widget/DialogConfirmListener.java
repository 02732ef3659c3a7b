package com.norvetor.veldezo.widget;

import android.content.Context;
import android.view.View;

import com.norvetor.sdk.WMManager;

/**
 * 退出悬浮窗对话框的“确定”：移除小悬浮窗，标记退出，按下位置贴边保存
 */
final class DialogConfirmListener implements View.OnClickListener {
	final FloatWindowSmallView view;

	DialogConfirmListener(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		Context context = view.getContext();
		FloatWindowMgr.removeSmallWindow(context);
		WMManager.getInstance(context).setExitFloat(true);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		WMManager.getInstance(context).setFloatX(view.downRawX <= width / 2 ? 0 : width);
		WMManager.getInstance(context).setFloatY(view.downRawY);
		view.dialog.dismiss();
	}
}
