package com.norvetor.veldezo.widget;

import android.content.Context;
import android.view.View;

import com.norvetor.veldezo.utils.WMUtils;

/**
 * 列表的加载中/无数据/出错提示，绑定在 wm_layout_loading 上；出错时的刷新按钮或点击无数据提示调用 onRefresh
 */
public abstract class ActionPopup implements View.OnClickListener {
	private View view;
	private View progressView;
	private View nullView;
	private View errorView;

	public ActionPopup(Context context, View view) {
		this.view = view;
		progressView = view.findViewById(WMUtils.getResourceId(context, "wm_loading_progress", "id"));
		nullView = view.findViewById(WMUtils.getResourceId(context, "wm_loading_null", "id"));
		errorView = view.findViewById(WMUtils.getResourceId(context, "wm_loading_error", "id"));
		view.findViewById(WMUtils.getResourceId(context, "wm_loading_error_refresh", "id")).setOnClickListener(this);
		nullView.setOnClickListener(this);
		showLoading();
	}

	private void showState(View shown) {
		progressView.setVisibility(shown == progressView ? View.VISIBLE : View.GONE);
		nullView.setVisibility(shown == nullView ? View.VISIBLE : View.GONE);
		errorView.setVisibility(shown == errorView ? View.VISIBLE : View.GONE);
	}

	public View getEmptyView() {
		return view;
	}

	public void showLoading() {
		showState(progressView);
	}

	/** 加载完成但没有数据 */
	public void showEmpty() {
		showState(nullView);
	}

	/** 加载失败，可点击刷新 */
	public void showError() {
		showState(errorView);
	}

	@Override
	public void onClick(View v) {
		showLoading();
		onRefresh();
	}

	public abstract void onRefresh();
}
