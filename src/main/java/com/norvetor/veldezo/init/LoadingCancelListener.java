package com.norvetor.veldezo.init;

import android.content.DialogInterface;

import com.norvetor.sdk.WMManager;
import com.norvetor.veldezo.utils.WMStatusCode;

/**
 * Back on the loading dialog cancels the init request; the game is told with onInit(FAIL).
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final InitTask owner;

    LoadingCancelListener(InitTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (owner.cancel(true)) {
            WMManager.getInstance(owner.activity).getSdkInitInfo().getSdkListener().onInit(WMStatusCode.FAIL);
        }
    }
}
