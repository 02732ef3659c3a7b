/*
 * Opens or closes the saved-account drop-down on the login screen by calling toggleAccountPopup on
 * each click.
 */
package com.norvetor.sdk;

import android.view.View;

final class LoginOptionsClickListener implements View.OnClickListener {
        final WMLoginActivity activity;

        LoginOptionsClickListener(final WMLoginActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
            WMLoginActivity.toggleAccountPopup(activity);
        }
    }
