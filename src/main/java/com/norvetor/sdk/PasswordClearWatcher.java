package com.norvetor.sdk;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordClearWatcher implements TextWatcher {
        final WMLoginActivity activity;

        PasswordClearWatcher(final WMLoginActivity param) {
            activity = param;
        }

        public final void afterTextChanged(Editable param) {
            activity.pwdEdit.setText("");
        }

        public final void beforeTextChanged(CharSequence param1, int param2, int param3, int param4) {
        }

        public final void onTextChanged(CharSequence param1, int param2, int param3, int param4) {
        }
    }
