package com.norvetor.sdk;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.norvetor.veldezo.utils.WMUtils;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
	
	    @Override
	    public final void onPageScrollStateChanged(int state)
	    {
	    }
	
	    @Override
	    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	    {
	    }
	
	    /**
	     * Resets every dot to gray at alpha 150 first, then sets the selected one to white at
	     * alpha 200, so exactly one dot stands out. position must be below dotViews.size().
	     */
	    @Override
	    public final void onPageSelected(int position)
	    {
	        for(int j = 0; j < activity.dotViews.size(); j++)
	        {
	            ((View)activity.dotViews.get(j)).setBackgroundResource(WMUtils.getResourceId(activity.context, "wm_selector_circle_graydot_bg", "drawable"));
	            ((View)activity.dotViews.get(j)).getBackground().setAlpha(150);
	        }
	
	        ((View)activity.dotViews.get(position)).setBackgroundResource(WMUtils.getResourceId(activity.context, "wm_selector_circle_whitedot_bg", "drawable"));
	        ((View)activity.dotViews.get(position)).getBackground().setAlpha(200);
	    }
	
	    final WMApkImageShowActivity activity;
	
	    PageChangeListener(WMApkImageShowActivity activity)
	    {
	        this.activity = activity;
	    }
}
