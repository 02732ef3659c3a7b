/*
 * Click listener that ImagePagerAdapter attaches to every page; a tap finishes the image-showing
 * activity.
 */
package com.norvetor.sdk;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		adapter.activity.finish();
	}

	FinishOnClickListener(ImagePagerAdapter adapter) {
		this.adapter = adapter;
	}

	final ImagePagerAdapter adapter;
}
