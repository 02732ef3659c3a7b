/*
 * Opens WMActionActivity from the login screen with the int extra "mode" set to 3; the login
 * activity is not finished, so it stays beneath.
 */
package com.norvetor.sdk;

import android.content.Intent;
import android.view.View;

final class OpenFindPwdClickListener implements View.OnClickListener {
        final WMLoginActivity activity;

        OpenFindPwdClickListener(final WMLoginActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
            Intent intent = new Intent(activity, WMActionActivity.class);
            intent.putExtra("mode", 3);
            activity.startActivity(intent);
        }
    }
