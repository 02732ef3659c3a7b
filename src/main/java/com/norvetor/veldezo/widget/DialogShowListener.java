package com.norvetor.veldezo.widget;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {
	final FloatWindowSmallView view;

	DialogShowListener(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		view.dialogShowing = true;
	}
}
