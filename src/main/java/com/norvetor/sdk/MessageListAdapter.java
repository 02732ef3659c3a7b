package com.norvetor.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetor.veldezo.entity.Notice;
import com.norvetor.veldezo.entity.OnFootListener;
import com.norvetor.veldezo.utils.WMUtils;
import com.norvetor.veldezo.widget.MailViewClose;
import com.norvetor.veldezo.widget.MailViewOpen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Notice list with an optional trailing footer row for loading more. A Notice in the last position
 * whose noticeId is -1 is drawn as the footer.
 */
final class MessageListAdapter extends ArrayAdapter {
	MessageListAdapter(WMActionActivity wmactionactivity, Context context,
			ListView listview, OnFootListener onfootlistener) {
		super(context, 0);
		loadingMore = false;
		hasMore = true;
		footText = "点击加载更多信息";
		activity = wmactionactivity;
		this.context = context;
		this.listView = listview;
		footListener = onfootlistener;
	}

	/**
	 * Rebuilds the list through activity.markReadMessages, keeping the first i entries it returns.
	 */
	final void refreshItems() {
		int i = getCount();
		ArrayList arraylist = new ArrayList();
		for (int j = 0; j < i; j++) {
			Notice notice = (Notice) getItem(j);
			arraylist.add(notice);
		}

		// Removes from the end so the remaining indices stay valid.
		for (int k = i - 1; k >= 0; k--) {
			Notice notice1 = (Notice) getItem(k);
			remove(notice1);
		}

		arraylist = activity.markReadMessages(arraylist);
		boolean foot = false;
		for (int l = 0; l < i; l++) {
			Notice notice2 = (Notice) arraylist.get(l);
			if (notice2.noticeId == -1)
				foot = true;
			else
				add(notice2);
		}

		// The footer row, if there was one, goes back at the end only.
		if (foot) {
			Notice notice3 = new Notice();
			add(notice3);
		}
	}

	/**
	 * Also ends paging: once hasMore is false, footer clicks are ignored.
	 */
	public final void setFootText(String s) {
		footText = s;
		hasMore = false;
		notifyDataSetChanged();
	}

	/**
	 * The footer text is hidden while loading.
	 */
	public final void setLoadingMore(boolean flag) {
		loadingMore = flag;
		notifyDataSetChanged();
	}

	@Override
	public final View getView(final int order, View view, ViewGroup viewgroup) {
		Notice notice = (Notice) getItem(order);

		// Only the last row can be the footer.
		if ((order == -1 + getCount()) && (notice.noticeId == -1)) {
			view = LayoutInflater.from(context).inflate(
					WMUtils.getResourceId(context, "wm_bottom_update", "layout"), null);
			TextView textview = (TextView) view.findViewById(WMUtils.getResourceId(
					context, "add_more", "id"));
			if (loadingMore) {
				textview.setVisibility(View.GONE);
			} else {
				textview.setVisibility(View.VISIBLE);
			}
			textview.setText(footText);
			textview
					.setOnClickListener(new LoadMoreClickListener(this, textview));
		} else {
			view = LayoutInflater.from(context).inflate(
					WMUtils.getResourceId(context, "wm_msg_list_item", "layout"), null);

			MessageViewHolder messageviewholder = new MessageViewHolder(this);
			messageviewholder.unreadIcon = (MailViewClose) view.findViewById(
					WMUtils.getResourceId(context, "msg_unread", "id"));
			messageviewholder.titleView = (TextView) view.findViewById(WMUtils
					.getResourceId(context, "msg_title", "id"));
			messageviewholder.timeView = (TextView) view.findViewById(WMUtils
					.getResourceId(context, "msg_time", "id"));
			messageviewholder.readIcon = (MailViewOpen) view
					.findViewById(WMUtils.getResourceId(context, "msg_readed",
							"id"));
			if (notice.read) {
				messageviewholder.readIcon.setVisibility(View.VISIBLE);
				messageviewholder.unreadIcon.setVisibility(View.GONE);
			} else {
				messageviewholder.readIcon.setVisibility(View.GONE);
				messageviewholder.unreadIcon.setVisibility(View.VISIBLE);
			}
			SimpleDateFormat simpledateformat = new SimpleDateFormat(
					"yyyy-MM-dd");
			// noticeTime is treated as epoch milliseconds.
			Date date = new Date(notice.noticeTime);
			messageviewholder.timeView.setText(simpledateformat.format(date));
			messageviewholder.titleView.setText(notice.noticeTitle);
		}
		return view;
	}

	private Context context;
	private ListView listView;
	private String footText;
	OnFootListener footListener;
	boolean loadingMore;
	boolean hasMore;
	final WMActionActivity activity;

}
