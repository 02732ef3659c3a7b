package com.norvetor.sdk;

import android.view.View;
import android.widget.AdapterView;

import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.entity.Notice;
import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.WMUtils;

/**
 * A row of the message list: marks the notice read and asks for its detail (mode 17). The footer
 * row (noticeId -1) is left to its own "load more" text.
 */
final class MsgItemClickListener implements AdapterView.OnItemClickListener {
	MsgItemClickListener(WMActionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Notice notice = (Notice) activity.msgAdapter.getItem(position);
		// This check comes before the read mark, so the footer's -1 is never stored as a read id.
		if (notice.noticeId == -1) {
			return;
		}
		WMUtils.setUserReadedMsgId(WMManager.getInstance(activity).getCurUserInfo().getAccount(),
				notice.noticeId, activity);
		// Refreshed so the row shows as read before the detail arrives.
		activity.msgAdapter.refreshItems();
		LoginInfo info = new LoginInfo();
		// For mode 17 the notice id travels in the rank field.
		info.setRank(notice.noticeId);
		info.setMode(17);
		// actionActivity serves as both context and callback.
		activity.requestTask = new RequestTask(activity.actionActivity, info, activity.actionActivity);
		activity.requestTask.execute();
	}

	final WMActionActivity activity;
}
