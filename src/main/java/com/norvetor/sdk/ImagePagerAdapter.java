package com.norvetor.sdk;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages are the prebuilt views in pageViews, so each page object is the view itself and
 * isViewFromObject compares identity.
 */
final class ImagePagerAdapter extends PagerAdapter {

	    @Override
	    public final void destroyItem(ViewGroup viewgroup, int i,
	            Object obj)
	    {
	        // Removing the view lets it be added again when the page returns.
	        viewgroup.removeView((View)obj);
	    }
	
	    @Override
	    public final int getCount()
	    {
	        return activity.pageViews.size();
	    }

	@Override
	public final Object instantiateItem(ViewGroup viewgroup, int i) {
		View view = (View) activity.pageViews.get(i);
		viewgroup.addView(view);
		// Tapping any page closes the viewer.
		view.setOnClickListener(new FinishOnClickListener(this));
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	ImagePagerAdapter(WMApkImageShowActivity wmapkimageshowactivity) {
		activity = wmapkimageshowactivity;
	}

	final WMApkImageShowActivity activity;
}
