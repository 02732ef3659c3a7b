/*
 * Footer tap handler for MessageListAdapter. While more messages remain, it marks the adapter as
 * loading, hides the footer text and asks footListener for the next page. Once hasMore is false,
 * taps do nothing.
 */
package com.norvetor.sdk;

import android.view.View;
import android.widget.TextView;

final class LoadMoreClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view)
    {
        if(adapter.hasMore)
        {
            // With loadingMore set, getView keeps the footer text hidden on redraws until
            // setLoadingMore(false) is called.
            adapter.loadingMore = true;
            footView.setVisibility(View.GONE);
            adapter.footListener.onFootDataLoading();
        }
    }

    LoadMoreClickListener(MessageListAdapter adapter, TextView footView)
    {
        this.adapter = adapter;
        this.footView = footView;
    }

    final MessageListAdapter adapter;
    final TextView footView;
}
