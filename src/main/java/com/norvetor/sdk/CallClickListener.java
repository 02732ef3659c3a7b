package com.norvetor.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialer on the customer-service phone shown on the contact page.
 */
final class CallClickListener implements View.OnClickListener {
	CallClickListener(WMActionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The number is read from the shown text at click time, so it follows whatever the page
		// last set.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ activity.phoneTv.getText()));
		try {
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no dialer installed
		}
	}

	final WMActionActivity activity;
}
