/*
 * Lets a download thread ask for a UI refresh: refresh() posts message 0 to the main looper, and
 * handleMessage calls the listener there.
 */
package com.norvetor.veldezo.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 下载线程通过它在主线程刷新界面
 */
final class RefreshHandler extends Handler {
	private IRefreshListener listener;

	interface IRefreshListener {
		void onRefresh();
	}

	RefreshHandler() {
		super(Looper.getMainLooper());
	}

	void setRefreshListener(IRefreshListener listener) {
		this.listener = listener;
	}

	void refresh() {
		sendEmptyMessage(0);
	}

	@Override
	public void handleMessage(Message msg) {
		// With no listener set, the message is dropped.
		if (listener != null) {
			listener.onRefresh();
		}
	}
}
