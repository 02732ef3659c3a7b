package com.norvetor.veldezo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvetor.sdk.WMManager;
import com.norvetor.veldezo.utils.WMUtils;

import java.util.List;

/**
 * 登录界面的更多账号下拉框: 条目为 "账号" 或 "账号+密码", 只显示账号, 每行可删除
 */
public class AccountPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private AccountAdapter adapter;
	private SpinerAbstractAdapter.IOnItemSelectListener selectListener;

	public AccountPopupWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				WMUtils.getResourceId(context, "wm_spiner_window_layout", "layout"), null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ListView listView = (ListView) view.findViewById(WMUtils.getResourceId(context, "listview", "id"));
		adapter = new AccountAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setAccounts(List<String> list) {
		adapter.refreshData(list);
	}

	public void refreshData(List<String> list) {
		adapter.refreshData(list);
	}

	public void setOnSelectListener(SpinerAbstractAdapter.IOnItemSelectListener listener) {
		selectListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		dismiss();
		if (selectListener != null) {
			selectListener.onItemClick(pos);
		}
	}

	private final class AccountAdapter extends SpinerAbstractAdapter {

		AccountAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						WMUtils.getResourceId(context, "wm_spiner_item_layout", "layout"), null);
			}
			String item = items.get(pos);
			TextView textView = (TextView) view.findViewById(WMUtils.getResourceId(context, "textView", "id"));
			textView.setText(item.contains("+") ? item.substring(0, item.indexOf("+")) : item);
			view.findViewById(WMUtils.getResourceId(context, "wm_btn_delete", "id")).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WMManager.getInstance(context).deleteAccPwd(items.remove(pos));
							notifyDataSetChanged();
						}
					});
			return view;
		}
	}
}
