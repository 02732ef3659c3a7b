package com.norvetor.veldezo.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives ImageLoadTask's results (what 1) on the main thread: caches the bitmap and answers the
 * waiting callback of that URL.
 */
final class ImageHandler extends Handler {
	private final ImageManager manager;

	ImageHandler(ImageManager manager) {
		// The main looper: the manager may first be made on a worker thread (the push service).
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			String url = msg.getData().getString("imageUrl");
			Bitmap bitmap = (Bitmap) msg.obj;
			// Failed loads are not cached, so a later request for the URL tries again.
			if (bitmap != null) {
				manager.memoryCache.put(url, bitmap);
			}
			// remove, not get: each waiting callback is answered once, and a second result for the
			// same URL finds none.
			ImageDownloaderCallback callback = (ImageDownloaderCallback) manager.callbacks.remove(url);
			if (callback != null) {
				callback.onImageLoaded(bitmap, url, msg.getData().getInt("itemId"));
			}
		}
	}
}
