/*
 * Shows advertised apps as list rows and drives each row's icon and download button. getView
 * reuses or creates an AppItemLayout and calls setView, which fills the text and star rating,
 * takes the icon from the image manager's cache or requests it, and then paints the download
 * state. Icon loads report back through onImageLoaded, which finds the target ImageView in the
 * ListView by its URL tag. Download state comes from the DownloadManager task for the row's
 * package name, or, when no task exists, from WMManager's done flag. The isScrolling flag decides
 * whether setView may start icon loads.
 */
package com.norvetor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetor.veldezo.download.DownloadManager;
import com.norvetor.veldezo.download.DownloadParams;
import com.norvetor.veldezo.download.DownloadTask;
import com.norvetor.veldezo.download.DownloadType;
import com.norvetor.veldezo.entity.AdvertInfo;
import com.norvetor.veldezo.image.ImageDownloaderCallback;
import com.norvetor.veldezo.utils.WMTools;
import com.norvetor.veldezo.utils.WMUtils;

import java.io.File;

/**
 * 文件: ApkAdapter.java 说明: apk 展示的 adapter
 */
public final class ApkAdapter extends ArrayAdapter<AdvertInfo> {

	// 为 true 时列表项不加载图标
	boolean isScrolling = false;
	/**
	 * Used to resolve resources by name and to reach the WMManager and DownloadManager singletons.
	 */
	Context context;
	/**
	 * Kept so onImageLoaded can search the visible rows for an icon view by its tag.
	 */
	ListView listView;

	public ApkAdapter(Context context, ListView listView) {
		super(context, 0);
		this.context = context;
		this.listView = listView;
		// The listener is given this adapter, and replaces any scroll listener the ListView
		// already had.
		listView.setOnScrollListener(new AdapterScrollListener(this));
	}

	/**
	 * Resources are looked up by name in the host package, so the SDK needs no R class of its own;
	 * Android returns 0 when no resource of that name and type exists.
	 */
	int getResourceId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Rows are always AppItemLayout, so a recycled convertView can be cast back
			// without checking.
			view = new AppItemLayout(ApkAdapter.this, context);
		}

		// The item is looked up on every call because a recycled row is rebound to a different
		// position.
		final AdvertInfo item = getItem(position);
		((AppItemLayout) view).setView(item, position);

		return view;
	}

	/**
	 * 说明: ListView中的 Item
	 */
	public static class AppItemLayout extends RelativeLayout implements ImageDownloaderCallback {

		TextView downloadText;
		private ImageView iconView;
		private TextView titleView;
		private TextView categoryView;
		private TextView sizeView;
		private ImageView downloadBgView;
		private ImageView starView;
		AdvertInfo item;
		private int position;
		Handler handler = new ItemHandler(AppItemLayout.this);
		final ApkAdapter parentAdapter;
		private LinearLayout downloadButton;

		public AppItemLayout(ApkAdapter adapter, Context context) {
			super(context);
			parentAdapter = adapter;
			// The layout is inflated with this RelativeLayout as its root, so the children below
			// are found with findViewById on this.
			View.inflate(context,adapter.getResourceId("wm_game_item", "layout"),this);
			iconView = (ImageView) findViewById(adapter.getResourceId("wm_game_iv", "id"));
			titleView = (TextView) findViewById(adapter.getResourceId("wm_game_title", "id"));
			categoryView = (TextView) findViewById(adapter.getResourceId("wm_style_tv", "id"));
			sizeView = (TextView) findViewById(adapter.getResourceId("wm_size_tv", "id"));
			downloadText = (TextView) findViewById(adapter.getResourceId("wm_download_tv", "id"));
			downloadBgView = (ImageView) findViewById(adapter.getResourceId("wm_download_background_tv", "id"));
			starView = (ImageView) findViewById(adapter.getResourceId("wm_star_iv", "id"));
			// The button is found by tag, not by id, so the layout must carry the tag
			// wm_ll_download.
			downloadButton = (LinearLayout) this.findViewWithTag("wm_ll_download");
		}

		final void refreshDownloadState() {
			// Tasks are keyed by package name. A non-null task means a download is in progress,
			// and only its percentage is shown.
			DownloadTask downloadTask = DownloadManager.getInstanse(parentAdapter.context.getApplicationContext()).getDownloadTask(item.getPackageName());
			if (downloadTask != null) {
				// Single-digit rates get two leading spaces: a rate of 5 shows "  5%", while 45
				// shows "45%".
				if (downloadTask.rate < 10)
					downloadText.setText("  " + downloadTask.rate + "%");
				else
					downloadText.setText(downloadTask.rate + "%");

			} else {
				// With no task, the done flag chooses between the yellow install look and the
				// green download look.
				if (WMManager.getInstance(parentAdapter.context).getIsDone(item.getPackageName())) {
					downloadButton.setBackgroundResource(parentAdapter.getResourceId("wm_selector_btn_yellow", "drawable"));
					downloadBgView.setImageResource(parentAdapter.getResourceId("wm_download_done_logo", "drawable"));
					downloadText.setText("安装");
				} else {
					downloadButton.setBackgroundResource(parentAdapter.getResourceId("wm_selector_btn_green", "drawable"));
					downloadBgView.setImageResource(parentAdapter.getResourceId("wm_download_logo", "drawable"));
					downloadText.setText("下载");
				}
				// The click listener is attached only in this no-task branch.
				downloadButton.setOnClickListener(new AppItemInstallClickListener(AppItemLayout.this));
			}
		}

		/**
		 * 填充下载地址中的参数并开始下载
		 */
		static void startDownload(AppItemLayout layout, int advertId, String name, String packageName,
				String urlTemplate, long size, float rating, int versionCode, String iconUrl) {
			// String.replace swaps every occurrence. With advertId 12, "advertId={}" becomes
			// "advertId=12", and "version={}" is left with an empty value.
			String url = urlTemplate.replace("advertId={}", "advertId=" + advertId)
					.replace("imei={}", "imei=" + WMUtils.getIMEI(layout.parentAdapter.context))
					.replace("platform={}", "platform=" + WMTools.getPlatform(layout.parentAdapter.context))
					.replace("version={}", "version=").toString();
			// The file is saved under WMManager.downloadDir; the progress callback receives this
			// row's layout.
			DownloadParams params = new DownloadParams(advertId, DownloadType.Normal, 0, url, name, packageName,
					new File(WMManager.downloadDir), 0, null, null, 0, size, rating, versionCode, iconUrl, 0, true);
			DownloadManager.getInstanse(layout.parentAdapter.context).download(layout.parentAdapter.context, params,
					new AppItemDownloadCallback(layout));
		}

		@Override
		public void onImageLoaded(Bitmap bitmap, String imageUrl, int position) 
		{
			// The position check skips results whose position is no longer in the adapter. The
			// view is found by the current item's icon URL, not through this row's iconView,
			// because the row may have been rebound since the request.
			if (bitmap != null && position < parentAdapter.getCount())
			{
				// findViewWithTag returns null when no visible row carries that URL, and then
				// nothing is drawn.
				ImageView imageView = (ImageView) parentAdapter.listView.findViewWithTag(parentAdapter.getItem(position).getIconUrl());
				if (imageView != null) 
				{
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		public void setView(AdvertInfo info, int pos) {
			// The package-name tag is how FragmentGame.onRefresh finds this row to update its
			// download state.
			setTag(info.getPackageName());
			item = info;
			position = pos;
			titleView.setText(item.getTitle());
			categoryView.setText(WMTools.getGameCategory(item.getCategory()));
			sizeView.setText(item.getSize());

			// Stars 0 to 10 map to wm_star_0 through wm_star_10; any other value leaves the
			// current image unchanged.
			if (item.getStar() == 0) {
				starView.setImageResource(parentAdapter.getResourceId("wm_star_0", "drawable"));
			} else if (item.getStar() == 1) {
				starView.setImageResource(parentAdapter.getResourceId("wm_star_1", "drawable"));
			} else if (item.getStar() == 2) {
				starView.setImageResource(parentAdapter.getResourceId("wm_star_2", "drawable"));
			} else if (item.getStar() == 3) {
				starView.setImageResource(parentAdapter.getResourceId("wm_star_3", "drawable"));
			} else if (item.getStar() == 4) {
				starView.setImageResource(parentAdapter.getResourceId("wm_star_4", "drawable"));
			} else if (item.getStar() == 5) {
				starView.setImageResource(parentAdapter.getResourceId("wm_star_5", "drawable"));
			} else if (item.getStar() == 6) {
				starView.setImageResource(parentAdapter.getResourceId("wm_star_6", "drawable"));
			} else if (item.getStar() == 7) {
				starView.setImageResource(parentAdapter.getResourceId("wm_star_7", "drawable"));
			} else if (item.getStar() == 8) {
				starView.setImageResource(parentAdapter.getResourceId("wm_star_8", "drawable"));
			} else if (item.getStar() == 9) {
				starView.setImageResource(parentAdapter.getResourceId("wm_star_9", "drawable"));
			} else if (item.getStar() == 10) {
				starView.setImageResource(parentAdapter.getResourceId("wm_star_10", "drawable"));
			}
			String url = item.getIconUrl();
			// The cache is checked first; only a miss shows the placeholder and may start a load.
			Bitmap bitmap = WMManager.getInstance(parentAdapter.context).getImageManager().getBitmap(url);
			if (bitmap == null) {
				iconView.setImageResource(parentAdapter.getResourceId("wm_thumb_game", "drawable"));
				// The tag must be set before loading, because onImageLoaded finds the target view
				// by this URL; it is set while scrolling too, so a pending load of the row's previous
				// icon no longer finds this row.
				iconView.setTag(url);
				// While scrolling only the placeholder is shown and no load starts.
				if (!parentAdapter.isScrolling) {
					WMManager.getInstance(parentAdapter.context).getImageManager().loadImage(url, position, this);
				}
			} else {
				// The tag is cleared when the bitmap is cached, so no pending load for an older
				// URL can find this icon.
				iconView.setTag(null);
				iconView.setImageBitmap(bitmap);
			}
			refreshDownloadState();
		}

		/**
		 * Repaints only the download state, without rebinding the text or the icon.
		 */
		public void updateView() {
			refreshDownloadState();
		}
	}
}
