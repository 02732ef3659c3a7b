/*
 * ActionPopup subclass whose refresh action reloads adverts for the FragmentGame it was built
 * with.
 */
package com.norvetor.sdk;

import android.content.Context;
import android.view.View;

import com.norvetor.veldezo.init.AdvertDownloadTask;
import com.norvetor.veldezo.widget.ActionPopup;

final class FragmentGameRefresher extends ActionPopup {

    final FragmentGame fragment;

    FragmentGameRefresher(FragmentGame fragment, Context context, View view) {
        super(context, view);
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh()
    {
        // Each refresh stores a new task on the fragment, replacing its reference to any earlier
        // one, and runs it with the fragment's activity and the fragment itself.
        fragment.advertTask = new AdvertDownloadTask(fragment.getActivity(), fragment);
        fragment.advertTask.execute();
    }
}
