package com.norvetor.sdk;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any edit to the field this watcher is attached to empties the password field, so the password
 * has to be entered again.
 */
final class ClearPasswordWatcher implements TextWatcher {
	ClearPasswordWatcher(WMActionActivity wmactionactivity) {
		activity = wmactionactivity;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		activity.pwdEd.setText("");
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	final WMActionActivity activity;
}
