package com.norvetor.sdk;

import android.widget.AbsListView;

/**
 * Stops icon loading while the games list scrolls; when it stops, the visible rows are bound
 * again so that they load their icons.
 */
final class AdapterScrollListener implements AbsListView.OnScrollListener {

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Touch scrolling and flinging both count as scrolling; only idle does not.
        adapter.isScrolling = scrollState != SCROLL_STATE_IDLE;
        if (!adapter.isScrolling) {
            // Rebinding on idle lets rows that skipped their icons while scrolling load them now.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    AdapterScrollListener(ApkAdapter apkAdapter)
    {
        adapter = apkAdapter;
    }

    final ApkAdapter adapter;
}
