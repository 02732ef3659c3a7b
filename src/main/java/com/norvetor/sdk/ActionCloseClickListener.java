/*
 * Click handler that closes the action activity it was built with, whatever view it is attached
 * to.
 */
package com.norvetor.sdk;

import android.view.View;

final class ActionCloseClickListener implements android.view.View.OnClickListener
{

    final WMActionActivity activity;

    ActionCloseClickListener(WMActionActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.finish();
    }
}
