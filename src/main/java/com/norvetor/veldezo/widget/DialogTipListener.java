package com.norvetor.veldezo.widget;

import android.widget.CompoundButton;

import com.norvetor.sdk.WMManager;

/**
 * “不再提醒”勾选后，拖到退出区域时不再弹出对话框
 */
final class DialogTipListener implements CompoundButton.OnCheckedChangeListener {
	final FloatWindowSmallView view;

	DialogTipListener(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		WMManager.getInstance(view.getContext()).setDialogTip(!isChecked);
	}
}
