/*
 * Handles the pay button. It disables the button, then starts payment with the typed amount for
 * pay types 1, 2 and 6, or with the selected card amount for types 3, 4 and 5.
 */
package com.norvetor.sdk;

import android.text.TextUtils;
import android.view.View;

import com.norvetor.veldezo.utils.WMUtils;

final class PaySubmitClickListener implements View.OnClickListener {

    final WMPayActivity activity;

    PaySubmitClickListener(WMPayActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // No path in this method turns the button back on, including the empty-amount message and
        // a pay type outside both lists.
        activity.setPayButtonEnabled(false);
        if (!TextUtils.isEmpty(activity.moneyEdit.getText().toString()))
        {
            if (activity.selectedPayType == 1 || activity.selectedPayType == 2 || activity.selectedPayType == 6)
            {
                // parseFloat throws NumberFormatException for text that is not a number, such as
                // ".".
                activity.startPay(activity.selectedPayType, Float.parseFloat(activity.moneyEdit.getText().toString()));
                return;
            }
            if (activity.selectedPayType == 3 || activity.selectedPayType == 4 || activity.selectedPayType == 5)
            {
                activity.startPay(activity.selectedPayType, activity.selectedAmount);
                return;
            }
        } else
        {
            WMUtils.showMsg(activity, "请填写充值金额！");
            return;
        }
    }
}
