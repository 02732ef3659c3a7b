/*
 * Grid item click handler that makes the tapped pay method the selected one. It updates the
 * adapter's check marks, stores the method's level as selectedPayType, and has the activity update
 * the amount view for that level.
 */
package com.norvetor.sdk;

import android.view.View;
import android.widget.AdapterView;

import com.norvetor.veldezo.entity.AuthInfo;

final class PayTypeClickListener implements AdapterView.OnItemClickListener {

    final WMPayActivity activity;

    PayTypeClickListener(WMPayActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AuthInfo item = (AuthInfo)parent.getItemAtPosition(position);
        activity.payMethodAdapter.selectItem(position);
        activity.selectedPayType = item.getLevel();
        activity.updateAmountView(item.getLevel());
    }
}
