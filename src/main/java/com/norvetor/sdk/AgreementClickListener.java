/*
 * Switches WMActionActivity to its second flipper child and sets pageState to 4, which
 * RegisterBackClickListener reads to flip back, then retitles the screen.
 */
package com.norvetor.sdk;

import android.view.View;

final class AgreementClickListener implements View.OnClickListener {
	AgreementClickListener(WMActionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.viewFlipper.setDisplayedChild(1);
		activity.pageState = 4;
		activity.titleTv.setText("用户注册协议");
	}

	final WMActionActivity activity;
}
