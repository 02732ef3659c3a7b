/*
 * Back handler for the registration screen, driven by pageState. In state 5 it finishes the
 * activity. In state 4, the agreement page, it flips back to child 0, sets state 5 and restores
 * the title. Any other state does nothing.
 */
package com.norvetor.sdk;

import android.view.View;

final class RegisterBackClickListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view)
    {
        if(activity.pageState == 5)
        {
            activity.finish();
        } else
        if(activity.pageState == 4)
        {
            activity.viewFlipper.setDisplayedChild(0);
            activity.pageState = 5;
            activity.titleTv.setText("\u65B0\u7528\u6237\u6CE8\u518C");
        }
    }

    RegisterBackClickListener(WMActionActivity activity)
    {
        this.activity = activity;
    }

    final WMActionActivity activity;
}
