/*
 * Click handler that moves the action activity to its second flipper page, sets the title, and
 * sets pageState to 7, the state that ActionSwitchClickListener answers by going back to page 0.
 */
package com.norvetor.sdk;

import android.view.View;

final class ForgetPasswordClickListener implements android.view.View.OnClickListener
{

    final WMActionActivity activity;

    ForgetPasswordClickListener(WMActionActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.viewFlipper.setDisplayedChild(1);
        activity.pageState = 7;
        activity.titleTv.setText("\u5FD8\u8BB0\u5BC6\u7801");
    }
}
