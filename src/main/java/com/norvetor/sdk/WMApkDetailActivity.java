/*
 * Shows the details of one advertised app passed in the intent under "apk_data": its title, intro,
 * category, size, star rating, a top thumbnail, a screenshot gallery and an install/download
 * button. onCreate binds the views by resource name and then calls populateViews, which fills in
 * the text and requests every image. Bitmaps already in the image cache are added at once through
 * addImage, and the rest arrive later through onImageLoaded. While the activity is resumed it is
 * the DownloadManager refresh listener, so onRefresh redraws the button through
 * updateDownloadState, and onPause removes it.
 */
package com.norvetor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvetor.veldezo.download.DownloadManager;
import com.norvetor.veldezo.download.DownloadManager.IUiCallBack;
import com.norvetor.veldezo.download.DownloadParams;
import com.norvetor.veldezo.download.DownloadTask;
import com.norvetor.veldezo.download.DownloadType;
import com.norvetor.veldezo.entity.AdvertInfo;
import com.norvetor.veldezo.image.ImageDownloaderCallback;
import com.norvetor.veldezo.utils.WMOrientation;
import com.norvetor.veldezo.utils.WMTools;
import com.norvetor.veldezo.utils.WMUtils;

import java.io.File;
import java.util.ArrayList;

public class WMApkDetailActivity extends Activity implements IUiCallBack,ImageDownloaderCallback
{
	
	private TextView titleView;
	private TextView returnView;
	private Gallery imageGallery;
	private BitmapGalleryAdapter galleryAdapter;
	private TextView gameTitleView;//游戏标题
	private ImageView starImage;// 游戏星级显示
	private ImageView gameImage;//顶部显示的大图
	private TextView styleView;//游戏类型
	private TextView sizeView;//游戏大小
	private TextView introView;//游戏简介
	private Bitmap gameThumb;
	private Bitmap picThumb;
	/**
	 * Screenshots in gallery order; addImage appends to this list and to imageUrls together, so
	 * index i of one matches index i of the other.
	 */
	private ArrayList bitmaps;
	ArrayList imageUrls;
	private Intent intent;
	AdvertInfo apkData;
	Handler handler= new ApkDetailHandler(this);//新建一个开始下载的handler
	
	/**
	 * Resolves a resource by name in this app's package at run time; Resources.getIdentifier
	 * returns 0 when no resource has that name and type.
	 */
	private int findResourceId(String name ,String type){
		return this.getResources().getIdentifier(name, type, this.getPackageName());
	}

	private void populateViews() {
		// Every later step reads apkData, so the intent must carry a non-null AdvertInfo under
		// this key.
		apkData = (AdvertInfo) intent.getSerializableExtra("apk_data");
		titleView.setText(apkData.getTitle());
		gameTitleView.setText(apkData.getTitle());
		introView.setText(apkData.getIntro());
		styleView.setText(WMTools.getGameCategory(apkData.getCategory()));
		// Concatenating with "" shows the raw numeric size with no unit or formatting.
		sizeView.setText(apkData.getSize()+"");
		// Id 0 is reserved for the thumbnail and screenshots use i + 1. The screenshot at picUrls
		// index 2 gets id 3, and a skipped empty URL still uses up its id.
		loadImage(apkData.getThumbUrl(), 0);//加载的是thumbnail图
		ArrayList picUrls = apkData.getPicUrls();
		for(int i = 0 ; i < picUrls.size() ; i ++){
			String imageUrl = (String) picUrls.get(i);
			if(!TextUtils.isEmpty(imageUrl)){
				loadImage(imageUrl, i +1);//加载的图片；
			}
		}
		installButton.setOnClickListener(new InstallClickListener(this));
		// Ratings 0 to 10 select the drawable wm_star_<n>, so a rating of 7 shows wm_star_7; any
		// other value leaves starImage as the layout set it.
		if (apkData.getStar() == 0) {
			starImage.setImageResource(findResourceId("wm_star_0","drawable"));
		} else if (apkData.getStar() == 1) {
			starImage.setImageResource(findResourceId("wm_star_1","drawable"));
		} else if (apkData.getStar() == 2) {
			starImage.setImageResource(findResourceId("wm_star_2","drawable"));
		} else if (apkData.getStar() == 3) {
			starImage.setImageResource(findResourceId("wm_star_3","drawable"));
		} else if (apkData.getStar() == 4) {
			starImage.setImageResource(findResourceId("wm_star_4","drawable"));
		} else if (apkData.getStar() == 5) {
			starImage.setImageResource(findResourceId("wm_star_5","drawable"));
		} else if (apkData.getStar() == 6) {
			starImage.setImageResource(findResourceId("wm_star_6","drawable"));
		} else if (apkData.getStar() == 7) {
			starImage.setImageResource(findResourceId("wm_star_7","drawable"));
		} else if (apkData.getStar() == 8) {
			starImage.setImageResource(findResourceId("wm_star_8","drawable"));
		} else if (apkData.getStar() == 9) {
			starImage.setImageResource(findResourceId("wm_star_9","drawable"));
		} else if (apkData.getStar() == 10) {
			starImage.setImageResource(findResourceId("wm_star_10","drawable"));
		}
	}

	/**
	 * Routes a bitmap by id. Gallery order follows the order images arrive, not id order, because
	 * uncached images load asynchronously.
	 */
	private void addImage(int id , Bitmap bitmap , String imageUrl){
		if(id !=0){
			bitmaps.add(bitmap);
			imageUrls.add(imageUrl);
			galleryAdapter.add(bitmap);
		}else{//第一张是游戏缩略图，显示在顶部
			gameImage.setImageBitmap(bitmap);
		}
		
	}

	/** 填充下载地址中的参数并开始下载 */
	void startDownload(int advertId, String apkName, String packName, String urlTemplate, long size,
			float star, int versionCode, String iconUrl) {
		// Fills the placeholders in the template, so with advertId 42 "advertId={}" becomes
		// "advertId=42"; the IMEI and platform values are inserted the same way.
		String url = urlTemplate.replace("advertId={}", "advertId=" + advertId)
				.replace("imei={}", "imei=" + WMUtils.getIMEI(this))
				.replace("platform={}", "platform=" + WMTools.getPlatform(this))
				.replace("version={}", "version=").toString();
		// Saves into WMManager.downloadDir. The type is Normal and the star, versionCode and icon
		// come from the caller.
		DownloadParams params = new DownloadParams(advertId, DownloadType.Normal, 0, url, apkName, packName,
				new File(WMManager.downloadDir), 0, null, null, 0, size, star, versionCode, iconUrl, 0, true);
		DownloadManager.getInstanse(this).download(this, params, new DownloadCallback(this));
	}
	
	private void loadImage(String url,int id){
		
		// Checks the cache first so that cached images are added synchronously without a load
		// request.
		Bitmap bitmap= WMManager.getInstance(this).getImageManager().getBitmap(url);
		if(bitmap==null)
			WMManager.getInstance(this).getImageManager().loadImage(url,id,this);
		else
			addImage(id,bitmap, url);
	}
	
	 /** 更新下载状态 */
    final void updateDownloadState() {
    	// Shows the progress area with a wait message first; the branches below either keep it for
    	// a running task or switch back to the button.
    	installButton.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.VISIBLE);
		percentView.setText("请稍候...");

		String packName = apkData.getPackageName();

		// 是否已经在下载中
		DownloadTask task = DownloadManager.getInstanse(getApplicationContext())
				.getDownloadTask(packName);
		// A task for this package means a download is in progress, so its rate is shown as text
		// and cast to int for the progress bar.
		if (task != null) {
			
			installButton.setText("正在下载...");
			percentView.setText("下载中" + task.rate + "%");
			progressBar.setProgress((int) task.rate);
		} else {
			installButton.setVisibility(View.VISIBLE);
			downloadLayout.setVisibility(View.GONE);
			// With no running task, a finished download gives a yellow "install" button, and
			// anything else gives a green "free download" button.
			boolean isDone = WMManager.getInstance(this).getIsDone(apkData.getPackageName());
			if (isDone) {
				installButton.setBackgroundResource(findResourceId("wm_selector_btn_yellow","drawable"));
				installButton.setText("安装");
			} else{
				installButton.setBackgroundResource(findResourceId("wm_selector_btn_green","drawable"));
				installButton.setText("免费下载");
			}	
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because the platform
		// rejects window features requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(findResourceId("wm_activity_apkdetail","layout"));
		intent = getIntent();	
		titleView = (TextView)findViewById(WMUtils.getResourceId(this,"wm_top_title","id"));
		returnView = (TextView)findViewById(WMUtils.getResourceId(this, "wm_tv_return","id"));
		returnView.setVisibility(View.VISIBLE);
		returnView.setOnClickListener(new BackClickListener(this));
		imageGallery = (Gallery)findViewById(findResourceId("wm_show_ic","id"));
		gameImage = (ImageView)findViewById(findResourceId("wm_game_iv","id"));
		starImage = (ImageView)findViewById(findResourceId("wm_star_iv","id"));
		styleView = (TextView)findViewById(findResourceId("wm_style_tv","id"));
		sizeView = (TextView)findViewById(findResourceId("wm_size_tv", "id"));
		gameTitleView = (TextView)findViewById(findResourceId("wm_game_title","id"));
		introView = (TextView)findViewById(findResourceId("wm_intro_tv","id"));
		installButton = (Button)findViewById(findResourceId("wm_install_btn","id"));
		downloadLayout =(FrameLayout)findViewById(findResourceId("wm_fl_download", "id"));
		progressBar = (ProgressBar)findViewById(findResourceId("wm_download_progress", "id"));
		percentView = (TextView)findViewById(findResourceId("wm_percent_tv","id"));
		// Placeholder bitmaps read from drawables; the cast requires both resources to be bitmap
		// drawables.
		gameThumb = ((BitmapDrawable) getResources().getDrawable(findResourceId("wm_thumb_game","drawable") )).getBitmap();
		picThumb = ((BitmapDrawable) getResources().getDrawable(findResourceId("wm_thumb_pic","drawable"))).getBitmap();
		bitmaps = new ArrayList();
		imageUrls = new ArrayList();
		// The adapter must exist before populateViews, because addImage calls galleryAdapter.add
		// synchronously for cached screenshots.
		galleryAdapter = new BitmapGalleryAdapter(this);
		imageGallery.setAdapter(galleryAdapter);
		populateViews();
		imageGallery.setSelection(0);
		imageGallery.setOnItemClickListener(new GalleryItemClickListener(this));
		
	}

	

	@Override
	public void onImageLoaded(Bitmap bitmap, String url, int imageId) {
		if(bitmap!=null)
			addImage(imageId, bitmap, url);
	}
	
	@Override
	protected void onPause() {
		// Unregistering here stops download progress from redrawing a paused screen; onResume
		// registers again.
		super.onPause();
		DownloadManager.getInstanse(this.getApplicationContext())
		.setOnRefreshListener(null);
	}

	
	@Override
	public void onRefresh() {
		updateDownloadState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The orientation is reapplied on every resume from the SDK-wide setting.
		if (WMManager.getInstance(this).getOrientation() == WMOrientation.LANDSCAPE.getValue()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {		
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The button state is drawn once before registering, so it is current even if no refresh
		// event follows.
		updateDownloadState();
		DownloadManager.getInstanse(this.getApplicationContext())
				.setOnRefreshListener(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	
	Button installButton ;
	private FrameLayout downloadLayout;
	private ProgressBar progressBar;
	private TextView percentView;

	@Override
	public void onApkExist(DownloadTask task, File file) {
		// already downloaded: open the installer instead of downloading again
		WMTools.installApk(this, null, file.getName());
	}
	
}
