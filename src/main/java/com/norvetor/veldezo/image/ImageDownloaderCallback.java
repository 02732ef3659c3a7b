package com.norvetor.veldezo.image;

import android.graphics.Bitmap;

/**
 * Answer of ImageManager.loadImage on the main thread; bitmap is null when the load failed.
 */
public interface ImageDownloaderCallback {
	/**
	 * index carries the itemId given with the request, so the caller can match the answer to its
	 * row.
	 */
	void onImageLoaded(Bitmap bitmap, String imageUrl, int index);
}
