package com.norvetor.sdk;

import android.view.View;

final class ActionSwitchClickListener implements android.view.View.OnClickListener
{

    final WMActionActivity activity;

    ActionSwitchClickListener(WMActionActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        // Any pageState other than 6 or 7 makes the click do nothing.
        if (activity.pageState == 6)
            activity.finish();
        else
        if (activity.pageState == 7)
        {
            activity.pageState = 6;
            activity.viewFlipper.setDisplayedChild(0);
            activity.titleTv.setText("\u4FEE\u6539\u5BC6\u7801");
        }
    }
}
