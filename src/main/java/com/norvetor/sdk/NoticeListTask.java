/*
 * Fetches one page of notices off the main thread and hands the raw answer to the activity's
 * message list. activity.page is read when the task runs, so the page must be set before
 * execute().
 */
package com.norvetor.sdk;

import android.os.AsyncTask;

import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.utils.HttpFetcher;
import com.norvetor.veldezo.utils.ParamEncoder;
import com.norvetor.veldezo.utils.SdkConfig;
import com.norvetor.veldezo.utils.WMUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * "Load more" of the message list: fetches page activity.page (20 a page) as request mode 16 does,
 * without its dialog, and hands the answer to the list.
 */
final class NoticeListTask extends AsyncTask<Void, Void, String> {
	NoticeListTask(WMActionActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final String doInBackground(Void... params) {
		String host = SdkConfig.configLoaded ? SdkConfig.testHost : SdkConfig.sdkHost;
		String query = "channelId=" + WMUtils.getCHANNEL_ID(activity) + "&page=" + activity.page
				+ "&pageSize=20&user_name=" + WMManager.getInstance(activity).getCurUserInfo().getAccount();
		// The plain query is encoded by ParamEncoder, then URL-encoded as UTF-8, and sent as the
		// single p parameter.
		HttpEntity entity = HttpFetcher.fetchEntity(activity, host + "/action/user/findNoticeList?p="
				+ WMActionActivity.urlEncode(ParamEncoder.encode(query), "utf-8"));
		try {
			// A missing entity or a read error gives null, which onPostExecute still passes on as
			// the JSON content.
			return entity == null ? null : EntityUtils.toString(entity);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected final void onPostExecute(String result) {
		LoginInfo info = new LoginInfo();
		info.setJsonContent(result);
		activity.handleMsgList(info);
		// Cleared after every answer, failed or not, so the list can ask for another page.
		activity.msgAdapter.setLoadingMore(false);
	}

	final WMActionActivity activity;
}
