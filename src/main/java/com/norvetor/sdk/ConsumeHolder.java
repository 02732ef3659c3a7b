/*
 * Caches the five text views of one consume history row, found by tag once when
 * ConsumeHistoryAdapter inflates the row.
 */
package com.norvetor.sdk;

import android.widget.TextView;

final class ConsumeHolder
{
    final ConsumeHistoryAdapter adapter;
    TextView copyView;
    TextView dateView;
    TextView gameView;
    TextView moneyView;
    TextView tradeNoView;

    ConsumeHolder(ConsumeHistoryAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
