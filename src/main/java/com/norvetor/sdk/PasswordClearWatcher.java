/*
 * Text watcher for the login screen: after each change to the watched text it empties the password
 * field, so a password typed earlier is not kept. The before and on callbacks do nothing.
 */
package com.norvetor.sdk;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordClearWatcher implements TextWatcher {
        final WMLoginActivity activity;

        PasswordClearWatcher(final WMLoginActivity activity) {
            this.activity = activity;
        }

        public final void afterTextChanged(Editable s) {
            activity.pwdEdit.setText("");
        }

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
