package com.norvetor.sdk;

import android.view.View;

final class LoginOptionsClickListener implements View.OnClickListener {
        final WMLoginActivity activity;

        LoginOptionsClickListener(final WMLoginActivity param) {
            activity = param;
        }

        public final void onClick(View v) {
            WMLoginActivity.toggleAccountPopup(activity);
        }
    }
