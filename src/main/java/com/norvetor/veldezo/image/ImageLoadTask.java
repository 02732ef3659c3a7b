/*
 * Loads one image on a background thread and reports it to the handler as a message with what 1,
 * whose bundle carries the URL and item id. It first decodes the cached file in the cache
 * directory; failing that, it downloads the URL into that file and decodes it. setParams must be
 * called before run, which reads the handler. When neither path yields a bitmap, the message still
 * goes out with obj null.
 */
package com.norvetor.veldezo.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.norvetor.veldezo.utils.WMTools;

import java.io.File;

final class ImageLoadTask implements Runnable{
	
	final ImageManager manager;
	
	private Handler handler;
	private File cacheDir;
	private String fileName;
	private String imageUrl;
	private int itemId;
	
	ImageLoadTask(ImageManager manager){
		this.manager = manager;
	}
	
	public final void setParams(Handler handler, File cacheDir, String fileName, String imageUrl, int itemId){
		this.handler = handler;
		this.cacheDir = cacheDir;
		this.fileName = fileName;
		this.imageUrl = imageUrl;
		this.itemId = itemId;
	}
	
@SuppressWarnings("unused")
public final void run(){
// The background priority keeps decoding from competing with the UI thread.
Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);     
Message msg = this.handler.obtainMessage(1);
Bundle bundle = new Bundle();
bundle.putString("imageUrl", this.imageUrl);
bundle.putInt("itemId", this.itemId);
msg.setData(bundle);

// If the directory is missing and cannot be created, the cache read is skipped and the download is
// tried directly.
if(manager.cacheDir.exists() ? true : manager.cacheDir.mkdirs()){
Bitmap cachedBitmap = manager.decodeFile(new File(cacheDir, this.fileName));

if(cachedBitmap!=null){

msg.obj = cachedBitmap;
handler.sendMessage(msg);
return;
  }
}
Bitmap downloadedBitmap = null;
// 文件下载成功时，进行 decode file 操作 
if(WMTools.downloadFile(manager.appContext, imageUrl, cacheDir, fileName)){

File downloadedFile = new File(cacheDir, fileName);
downloadedBitmap = manager.decodeFile(downloadedFile);
//成功或失败都返回一个对象去做后续操作 
  }
msg.obj = downloadedBitmap;
handler.sendMessage(msg);
}
}
