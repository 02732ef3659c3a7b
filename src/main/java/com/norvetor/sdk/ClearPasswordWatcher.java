/*
 * Text watcher that empties WMActionActivity's password field after each change to whatever field
 * it is attached to. The before-change and on-change hooks do nothing.
 */
package com.norvetor.sdk;

import android.text.Editable;
import android.text.TextWatcher;

final class ClearPasswordWatcher implements TextWatcher {
	ClearPasswordWatcher(WMActionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		activity.pwdEd.setText("");
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	final WMActionActivity activity;
}
