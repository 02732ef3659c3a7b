/*
 * Shows images full screen in a ViewPager, with a row of indicator dots and a start position. The
 * URL list and start index come from the intent's "bundle" extra as "imageUrl" and "currentImage".
 * setupImages makes one page per loaded image and reveals one dot per URL. onCreate then attaches
 * the pager adapter, jumps to the start index and highlights that dot, and tapping any dot closes
 * the screen.
 */
package com.norvetor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.norvetor.veldezo.image.ImageDownloaderCallback;
import com.norvetor.veldezo.utils.WMUtils;

import java.util.ArrayList;

public class WMApkImageShowActivity extends Activity implements OnClickListener, ImageDownloaderCallback {
	Context context;
	private ViewPager viewPager;
	private LinearLayout pointLayout;
	private Intent intent;
	private int currentIndex;
	private ArrayList imageUrls;
	private ImagePagerAdapter adapter;
	ArrayList pageViews;
	ArrayList dotViews;
	
	private void setupImages() {
		Bundle extra = intent.getBundleExtra("bundle");
		// 获取当前images的索引
		currentIndex = extra.getInt("currentImage");
		// 获取图片数据
		imageUrls = extra.getStringArrayList("imageUrl");

		// Cached images become pages now; the others are added when onImageLoaded fires (and the
		// adapter is told). So page order follows load order.
		int len = imageUrls.size();
		// Empty URLs are skipped, so they produce no page; they still count toward len and the dot
		// count below.
		for (int i = 0; i < len; i++) {
			String imageUrl = (String) imageUrls.get(i);
			if(!TextUtils.isEmpty(imageUrl)){
				Bitmap bitmap = WMManager.getInstance(this).getImageManager().getBitmap(imageUrl);
				if(bitmap==null)
					WMManager.getInstance(this).getImageManager().loadImage(imageUrl,i,this);
				else
					addPage(bitmap);
			}
		}
		
		
		
		
		// Only the first len dots in the layout are shown and wired. With 8 dot views and 3 URLs,
		// dots 0 to 2 become visible with ids 0 to 2.
		int count = pointLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			if (i < len) {
				View view = pointLayout.getChildAt(i);
				dotViews.add(view);
				view.setVisibility(View.VISIBLE);
				// Unselected dots get alpha 150 out of 255, and the current dot is raised to 200
				// in onCreate.
				view.getBackground().setAlpha(150);
				view.setId(i);
				view.setOnClickListener(this);
			}
		}

	}
	
	/**
	 * Pages are appended to pageViews, which the pager adapter reads.
	 */
	private void addPage(Bitmap bitmap){
		View v = View.inflate(context, WMUtils.getResourceId(context, "wm_layout_imageshow","layout"), null);
		ImageView iv =(ImageView)v.findViewById(WMUtils.getResourceId(context, "wm_show_image","id"));
		iv.setImageBitmap(bitmap);
		iv.setScaleType(ScaleType.FIT_CENTER);
		pageViews.add(v);
	}

	@Override
	public void onClick(View v) {
		// Clicks come only from the indicator dots, and any dot closes the viewer.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WMUtils.getResourceId(this, "wm_activity_imageshow"
				,"layout"));
		
		intent= this.getIntent();
		context = this;
		imageUrls=new ArrayList();
		pageViews = new ArrayList();
		dotViews = new ArrayList();
		viewPager = (ViewPager) findViewById(WMUtils.getResourceId(context,
				"wm_show", "id"));
		pointLayout = (LinearLayout) findViewById(WMUtils.getResourceId(this,
				"wm_show_point", "id"));
		setupImages();
		adapter = new ImagePagerAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);
		// currentIndex must be below the number of dots shown, or this get fails.
		View view = (View) dotViews.get(currentIndex);
		//更改背景，指示下面的小点；
		view.setBackgroundResource(WMUtils.getResourceId(context, "wm_selector_circle_whitedot_bg", "drawable"));
		view.getBackground().setAlpha(200);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}
	

	@Override
	public void onImageLoaded(Bitmap bitmap, String url, int imageId) {
		if(bitmap!=null) {
		addPage(bitmap);
		// The adapter is notified after each late page so that the pager picks up the new count.
		adapter.notifyDataSetChanged();
		}
	}

}
