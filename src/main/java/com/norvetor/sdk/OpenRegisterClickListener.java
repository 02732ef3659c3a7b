package com.norvetor.sdk;

import android.content.Intent;
import android.view.View;

final class OpenRegisterClickListener implements View.OnClickListener {
        final WMLoginActivity activity;

        OpenRegisterClickListener(final WMLoginActivity param) {
            activity = param;
        }

        public final void onClick(View v) {
            Intent i = new Intent(activity, WMActionActivity.class);
            i.putExtra("mode", 0);
            activity.startActivity(i);
        }
    }
