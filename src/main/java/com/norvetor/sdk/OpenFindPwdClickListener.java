package com.norvetor.sdk;

import android.content.Intent;
import android.view.View;

final class OpenFindPwdClickListener implements View.OnClickListener {
        final WMLoginActivity activity;

        OpenFindPwdClickListener(final WMLoginActivity param) {
            activity = param;
        }

        public final void onClick(View v) {
            Intent i = new Intent(activity, WMActionActivity.class);
            i.putExtra("mode", 3);
            activity.startActivity(i);
        }
    }
