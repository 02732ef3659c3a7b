/*
 * Pager adapter over the prebuilt views in WMApkImageShowActivity.pageViews. The key object for
 * each page is the view itself. It is added to the container on instantiate and removed on
 * destroy. Every page finishes the activity when tapped.
 */
package com.norvetor.sdk;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class ImagePagerAdapter extends PagerAdapter {

	    @Override
	    public final void destroyItem(ViewGroup container, int position,
	            Object object)
	    {
	        container.removeView((View)object);
	    }
	
	    @Override
	    public final int getCount()
	    {
	        return activity.pageViews.size();
	    }

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = (View) activity.pageViews.get(position);
		// A view can have only one parent, so destroyItem must remove it before the pager
		// instantiates that position again.
		container.addView(view);
		view.setOnClickListener(new FinishOnClickListener(this));
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the page's
		// key.
		return view == object;
	}

	ImagePagerAdapter(WMApkImageShowActivity activity) {
		this.activity = activity;
	}

	final WMApkImageShowActivity activity;
}
