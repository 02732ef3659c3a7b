package com.norvetor.veldezo.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表的适配器基类, 条目为字符串
 */
public abstract class SpinerAbstractAdapter extends BaseAdapter {

	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	protected Context context;
	protected List<String> items = new ArrayList<String>();

	public SpinerAbstractAdapter(Context context) {
		this.context = context;
	}

	// The list handed in is kept, not copied: callers hand back the same list they gave before
	public void refreshData(List<String> list) {
		items = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
