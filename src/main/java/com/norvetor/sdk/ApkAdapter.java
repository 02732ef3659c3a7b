package com.norvetor.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvetor.veldezo.entity.AdvertInfo;

/**
 * 文件: ApkAdapter.java 说明: apk 展示的 adapter
 */
public final class ApkAdapter extends ArrayAdapter<AdvertInfo> {

	// 为 true 时列表项不加载图标
	boolean isScrolling = false;
	Context context;
	ListView listView;

	/**
	 * Registers the adapter's own scroll listener on the list, which replaces any scroll listener
	 * set on this ListView before.
	 */
	public ApkAdapter(Context context, ListView listView) {
		super(context, 0);
		this.context = context;
		this.listView = listView;
		listView.setOnScrollListener(new AdapterScrollListener(this));
	}

	/**
	 * Looks resources up by name at runtime; an unknown name yields 0, not an exception.
	 */
	int getResourceId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Rows are always ApkAdapter$AppItemLayout, so a recycled convertView can be cast back
			// without checking.
			view = new ApkAdapter$AppItemLayout(ApkAdapter.this, context);
		}

		final AdvertInfo item = getItem(position);
		((ApkAdapter$AppItemLayout) view).setView(item, position);

		return view;
	}
}
