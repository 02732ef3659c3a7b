/*
 * Callback pair for a footer's data load: one call when loading starts, one when it finishes.
 */
package com.norvetor.veldezo.entity;

public interface OnFootListener {
	/**
	 * 正在加载
	 */
	void onFootDataLoading();
	
	/**
	 * 加载完成
	 */
	void onFootDataLoadCompeted();
}
