/*
 * Turns image URLs into bitmaps through three layers: MemoryCache keyed by URL, a file cache under
 * cacheDir, and a download run on a new thread per URL. loadImage answers from memory when it can;
 * otherwise it stores the callback under the URL and starts an ImageLoadTask, which posts its
 * result to the single handler built with this manager. decodeFile is shared with the task and
 * deletes any file it cannot decode.
 */
package com.norvetor.veldezo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class ImageManager{
	
	MemoryCache memoryCache;
	
	File cacheDir;
	Context appContext;
	
	HashMap callbacks;
	
	private final Handler handler = new ImageHandler(this);
	
	public ImageManager(Context context, File cacheDir){
		// Passes 80 as the cache count.
		this(context, cacheDir, 80);
	}
	
	public ImageManager(Context context, File cacheDir, int cacheCount){
		this.cacheDir = cacheDir;
		appContext = context.getApplicationContext();		
		callbacks = new HashMap();
		memoryCache = new MemoryCache(cacheCount);
	}
	
	/***
	 * 把文件解码成Bitmap对象，会自动处理一些异常情况
	 */
  final Bitmap decodeFile(File file){
  	Bitmap bitmap = null;
  	
  	if(file.exists()){
  		FileInputStream is = null;
      try{
          is = new FileInputStream(file);
          bitmap = BitmapFactory.decodeStream(is);
      }
      catch(FileNotFoundException ex){
      	ex.printStackTrace();
      }
      catch(OutOfMemoryError ex){ //尝试清空内存图片缓存
      	// Dropping the memory cache and requesting a collection leaves room for later decodes;
      	// this call still returns null.
      	memoryCache.clear();
      	System.gc();
      }
      finally{
      	// Deleting on a null result means a bad file is downloaded again next time rather than
      	// read from disk.
      	if(bitmap==null){
      		file.delete();
      	}
      	if(is!=null){
      		try{
      			is.close();
      		}
      		catch(IOException ex){
      			ex.printStackTrace();
      		}
      	}
      }
  	}
    return bitmap;    
  }
  
  /***
   * 从内存中获取 Image Bitmap 对象
   * @param imageUri
   * @return
   */
  public Bitmap getBitmap(String imageUri){
  	if(TextUtils.isEmpty(imageUri)){
  		return null;
  	}
  	else{
  		return (Bitmap)memoryCache.get(imageUri);
  	}
  }
  
  public File getCacheFileDirs(){
  	return cacheDir;
  }
  
  /***
   * 该方法将会把网络Image转成Bitmap返回给回调对象
   * @param imageUrl String
   * @param index int 图片序号，之后用于标志哪张图片是本任务下载的
   * @return boolean true表示内存中已有Bitmap对象并已回调
   */
  public boolean loadImage(String imageUrl, int index, ImageDownloaderCallback callback){
  	if(TextUtils.isEmpty(imageUrl)){
  		if(callback!=null){
  			callback.onImageLoaded(null, imageUrl, index);
  		}
  		return false;
  	}
  	
  	Bitmap memoryCacheBitmap = (Bitmap)memoryCache.get(imageUrl);
  	
  	//内存中已有Bitmap对象，直接返回
  	if(memoryCacheBitmap!=null && callback!=null){  		
  		callback.onImageLoaded(memoryCacheBitmap, imageUrl, index);
  		return true;
  	}
  	
  	// A URL already loading gets no second thread; its callback is replaced, so only the latest
  	// caller is recorded.
  	if(callbacks.containsKey(imageUrl)){
  		callbacks.put(imageUrl, callback);
  		return false;
  	}
  	
  	callbacks.put(imageUrl, callback);
  	
  	ImageLoadTask imageLoadTask = new ImageLoadTask(this);
  	// The same URL always hashes to the same file name, so a later load finds an earlier download.
  	imageLoadTask.setParams(handler, cacheDir, UrlHasher.hash(imageUrl)+".jpg", imageUrl, index);
  	new Thread(imageLoadTask).start();
  	return false;
  }
  
  public void release(){
  	callbacks.clear();
  	memoryCache.clear();
  }
}
