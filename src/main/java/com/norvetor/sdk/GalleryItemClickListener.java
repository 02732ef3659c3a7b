/*
 * On a gallery item click, opens WMApkImageShowActivity with the tapped position and the detail
 * activity's image URL list.
 */
package com.norvetor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	@Override
	public final void onItemClick(AdapterView parent,
			View view, int position, long id) {
		Intent intent = new Intent(activity, WMApkImageShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("currentImage", position);
		bundle.putStringArrayList("imageUrl", activity.imageUrls);
		// Both values sit in one nested Bundle, so the receiver must first read the "bundle" extra
		// and then currentImage and imageUrl inside it.
		intent.putExtra("bundle", bundle);
		activity.startActivity(intent);
	}

	GalleryItemClickListener(WMApkDetailActivity activity) {
		this.activity = activity;
	}

	final WMApkDetailActivity activity;
}
