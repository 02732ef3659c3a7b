/*
 * Array adapter for the notice list in WMActionActivity, where a Notice with noticeId -1 stands
 * for a footer row rather than a message. getView draws that footer only at the last position; its
 * text and visibility come from footText and loadingMore, and a tap is handled by
 * LoadMoreClickListener. Every other item gets a read or unread icon, a title and a yyyy-MM-dd
 * date. refreshItems runs the current items through activity.markReadMessages and rebuilds the
 * list. setFootText ends paging.
 */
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

final class MessageListAdapter extends ArrayAdapter {
	MessageListAdapter(WMActionActivity activity, Context context,
			ListView listView, OnFootListener footListener) {
		// Resource id 0 is passed because getView inflates its own layouts rather than using
		// ArrayAdapter's default row.
		super(context, 0);
		// The list starts idle, with more pages to fetch, and with the default footer prompt.
		loadingMore = false;
		hasMore = true;
		footText = "点击加载更多信息";
		this.activity = activity;
		this.context = context;
		this.listView = listView;
		this.footListener = footListener;
	}

	/**
	 * Rebuilds the list through activity.markReadMessages, keeping the first count entries it returns.
	 */
	final void refreshItems() {
		int count = getCount();
		ArrayList notices = new ArrayList();
		for (int i = 0; i < count; i++) {
			notices.add((Notice) getItem(i));
		}

		// Works from the last index down so that each index still points at a remaining item;
		// remove takes the object, not the index.
		for (int i = count - 1; i >= 0; i--) {
			remove((Notice) getItem(i));
		}

		notices = activity.markReadMessages(notices);
		boolean foot = false;
		// Only the first count entries of the returned list are read, so markReadMessages must
		// return at least that many or get throws.
		for (int i = 0; i < count; i++) {
			Notice notice = (Notice) notices.get(i);
			// Example: returned ids [5, -1, 7] re-add 5 and 7 and set foot, so the footer ends up
			// after 7.
			if (notice.noticeId == -1)
				foot = true;
			else
				add(notice);
		}

		// The footer row, if there was one, goes back at the end only.
		if (foot) {
			add(new Notice());
		}
	}

	/**
	 * Used once no pages remain. hasMore false makes LoadMoreClickListener ignore taps, and the
	 * footer shows text after the redraw.
	 */
	public final void setFootText(String text) {
		footText = text;
		hasMore = false;
		notifyDataSetChanged();
	}

	/**
	 * The redraw lets getView show or hide the footer text for the new flag.
	 */
	public final void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
		notifyDataSetChanged();
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) {
		Notice notice = (Notice) getItem(position);

		// A -1 notice at any position other than the last goes to the else branch and is drawn as
		// a message row.
		if ((position == getCount() - 1) && (notice.noticeId == -1)) {
			// A fresh view is inflated on every call; the convertView passed in is replaced, not
			// reused.
			view = LayoutInflater.from(context).inflate(
					WMUtils.getResourceId(context, "wm_bottom_update", "layout"), null);
			TextView footView = (TextView) view.findViewById(WMUtils.getResourceId(
					context, "add_more", "id"));
			if (loadingMore) {
				footView.setVisibility(View.GONE);
			} else {
				footView.setVisibility(View.VISIBLE);
			}
			footView.setText(footText);
			// A new listener is bound to this exact footer view on each draw so that it can hide
			// it.
			footView
					.setOnClickListener(new LoadMoreClickListener(this, footView));
		} else {
			view = LayoutInflater.from(context).inflate(
					WMUtils.getResourceId(context, "wm_msg_list_item", "layout"), null);

			// The holder only groups this call's view lookups; it is not stored on the view.
			MessageViewHolder holder = new MessageViewHolder(this);
			holder.unreadIcon = (MailViewClose) view.findViewById(
					WMUtils.getResourceId(context, "msg_unread", "id"));
			holder.titleView = (TextView) view.findViewById(WMUtils
					.getResourceId(context, "msg_title", "id"));
			holder.timeView = (TextView) view.findViewById(WMUtils
					.getResourceId(context, "msg_time", "id"));
			holder.readIcon = (MailViewOpen) view
					.findViewById(WMUtils.getResourceId(context, "msg_readed",
							"id"));
			// Exactly one of the two icons is visible, chosen by notice.read.
			if (notice.read) {
				holder.readIcon.setVisibility(View.VISIBLE);
				holder.unreadIcon.setVisibility(View.GONE);
			} else {
				holder.readIcon.setVisibility(View.GONE);
				holder.unreadIcon.setVisibility(View.VISIBLE);
			}
			// noticeTime is taken as milliseconds since the epoch and formatted in the device's
			// default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			holder.timeView.setText(dateFormat.format(new Date(notice.noticeTime)));
			holder.titleView.setText(notice.noticeTitle);
		}
		return view;
	}

	private Context context;
	private ListView listView;
	private String footText;
	OnFootListener footListener;
	/**
	 * True while a page load is pending; getView hides the footer text while it is set.
	 */
	boolean loadingMore;
	/**
	 * Cleared only by setFootText; LoadMoreClickListener acts only while it is true.
	 */
	boolean hasMore;
	final WMActionActivity activity;

}
