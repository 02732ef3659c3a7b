package com.norvetor.veldezo.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Tab 的内容为空 View，真正的内容是 realtabcontent 中的 Fragment
 */
public class TabContentFactory implements TabHost.TabContentFactory {
	private Context context;

	public TabContentFactory(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		View view = new View(context);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
