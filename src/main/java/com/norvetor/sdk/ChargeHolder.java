/*
 * Holds the six text views of one charge history row, so ChargeHistoryAdapter looks them up only
 * when the row is first inflated.
 */
package com.norvetor.sdk;

import android.widget.TextView;

final class ChargeHolder
{
    final ChargeHistoryAdapter adapter;
    TextView copyView;
    TextView dateView;
    TextView moneyView;
    TextView stateView;
    TextView tradeNoView;
    TextView typeView;

    ChargeHolder(ChargeHistoryAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
