/*
 * Opens WMApkDetailActivity for the tapped game and passes the AdvertInfo at that position under
 * the "apk_data" extra.
 */
package com.norvetor.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norvetor.veldezo.entity.AdvertInfo;

final class GameItemClickListener implements AdapterView.OnItemClickListener {

    final FragmentGame fragment;

    GameItemClickListener(FragmentGame fragment) {
        this.fragment = fragment;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AdvertInfo advertInfo = (AdvertInfo)parent.getItemAtPosition(position);
        Intent intent = new Intent(fragment.getActivity(), WMApkDetailActivity.class);
        // This putExtra compiles only because AdvertInfo is Serializable or Parcelable, and the
        // detail screen must read it back under the same key.
        intent.putExtra("apk_data", advertInfo);
        fragment.startActivity(intent);
    }
}
