/*
 * Lists the current user's charge records (mode 0) or consume records (mode 1), chosen by the
 * intent's "mode" extra. onCreate shows the matching header and adapter and then calls
 * loadRecords. loadRecords sets request mode 11 or 12 on the shared user info and runs a
 * RequestTask that reports back to callback. callback sends reply 11 to the charge parsing inline
 * and reply 12 to parseConsumeRecords; both read status, data.size and data.list the same way and
 * fill their adapter.
 */
package com.norvetor.sdk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetor.veldezo.entity.ChargeRecord;
import com.norvetor.veldezo.entity.ConsumeRecord;
import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.WMOrientation;
import com.norvetor.veldezo.utils.WMStatusCode;
import com.norvetor.veldezo.utils.WMUtils;
import com.norvetor.veldezo.widget.ActionPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WMHistoryActivity extends BaseActivity {

	private TextView titleView;
	private TextView returnView;
	private LinearLayout chargeLayout;
	private LinearLayout consumeLayout;
	private TextView chargeCountView;
	private TextView consumeCountView;
	private ListView listView;
	private ActionPopup emptyView;
	private ChargeHistoryAdapter chargeAdapter;
	private ConsumeHistoryAdapter consumeAdapter;

	int mode;

	/**
	 * Returns 0 when no resource of that name and type exists in this package.
	 */
	private int findResourceId(String name, String type) {
		return this.getResources()
				.getIdentifier(name, type, this.getPackageName());
	}

	/**
	 * Changes the mode on the shared current-user object before sending it; a record mode other
	 * than 0 or 1 sends nothing.
	 */
	void loadRecords(int recordMode) {
		if (recordMode == 0) {
			LoginInfo info = WMManager.getInstance(this).getCurUserInfo();
			info.setMode(11);
			// Kept in the inherited requestTask field.
			requestTask = new RequestTask(this, info, this);
			requestTask.execute();
		} else if (recordMode == 1) {
			LoginInfo info = WMManager.getInstance(this).getCurUserInfo();
			info.setMode(12);
			requestTask = new RequestTask(this, info, this);
			requestTask.execute();
		}
	}

	/**
	 * Handles consume replies. A success status fills the list and the count, and any other status shows
	 * nothing.
	 */
	private void parseConsumeRecords(LoginInfo info) {
		// An empty reply is treated as a network failure.
		if (TextUtils.isEmpty(info.getJsonContent())) {
			WMUtils.showMsg(this, "获取数据失败!请检查网络连接!");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(info.getJsonContent());
				int status = jsonObject.getInt("status");
				if (status == WMStatusCode.STATUS_SUCCESS) {
					JSONObject dataObj = jsonObject.getJSONObject("data");
					int size = dataObj.getInt("size");
					// The count shows the server's data.size, not the number of rows parsed below.
					consumeCountView.setText(Html.fromHtml("<FONT color=#000000>共有</FONT><FONT color=#ff0000>"
							+ size + "</FONT><FONT color=#000000>条记录</FONT>"));
					// The list is read as a string and parsed again as a JSON array.
					JSONArray listArray = new JSONArray(dataObj.getString("list"));
					for (int i = 0; i < listArray.length(); i++) {
						ConsumeRecord record = ConsumeRecord.fromJson(listArray.getJSONObject(i));
						consumeAdapter.add(record);
					}
					consumeAdapter.notifyDataSetChanged();
					// The placeholder appears only when the reply succeeds with no rows.
					if (consumeAdapter.getCount() == 0) {
						emptyView.showEmpty();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				WMUtils.showMsg(this, "获取数据失败!请检查网络连接!");
			}
		}

	}

	@Override
	public void callback(int msgId, Object arg) {
		// The base class sees every message first.
		super.callback(msgId, arg);
		// Reply 11 pairs with request mode 11 set in loadRecords.
		if (msgId == 11) {
			LoginInfo info = (LoginInfo) arg;
			if (TextUtils.isEmpty(info.getJsonContent())) {
				WMUtils.showMsg(this, "获取数据失败!请检查网络连接!");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(
							info.getJsonContent());
					int status = jsonObject.getInt("status");
					if (status == WMStatusCode.STATUS_SUCCESS) {
						JSONObject dataObj = jsonObject.getJSONObject("data");
						int size = dataObj.getInt("size");
						chargeCountView
								.setText(Html
										.fromHtml("<FONT color=#000000>共有</FONT><FONT color=#ff0000>"
												+ size
												+ "</FONT><FONT color=#000000>条记录</FONT>"));
						JSONArray listArray = new JSONArray(dataObj.getString("list"));
						for (int i = 0; i < listArray.length(); i++) {
							ChargeRecord record = ChargeRecord.fromJson(listArray.getJSONObject(i));
							chargeAdapter.add(record);
						}
						chargeAdapter.notifyDataSetChanged();
						if (chargeAdapter.getCount() == 0) {
							emptyView.showEmpty();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					WMUtils.showMsg(this, "获取数据失败!请检查网络连接!");
				}
			}
		} else if (msgId == 12) {
			parseConsumeRecords((LoginInfo) arg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(WMUtils.getResourceId(this, "wm_activity_history",
				"layout"));

		// A missing extra opens the charge history.
		mode = getIntent().getIntExtra("mode", 0);

		titleView = (TextView) findViewById(WMUtils.getResourceId(this,
				"wm_top_title", "id"));
		returnView = (TextView) findViewById(WMUtils.getResourceId(this,
				"wm_tv_return", "id"));
		returnView.setVisibility(View.VISIBLE);
		chargeCountView = (TextView) findViewById(findResourceId(
				"wm_tv_num_charge", "id"));
		consumeCountView = (TextView) findViewById(findResourceId(
				"wm_tv_num_consume", "id"));
		listView = (ListView) findViewById(findResourceId("wm_listview", "id"));

		View loadingLayout = findViewById(findResourceId("wm_layout_loading",
				"id"));
		// The empty-view helper wraps the loading layout, and the list shows it while there are no
		// rows.
		emptyView = new HistoryDeleteAction(this, this, loadingLayout);
		listView.setEmptyView(emptyView.getEmptyView());

		chargeLayout = (LinearLayout) findViewById(findResourceId(
				"wm_ll_charge", "id"));
		consumeLayout = (LinearLayout) findViewById(findResourceId(
				"wm_ll_consume", "id"));

		returnView.setOnClickListener(new HistoryBackClickListener(this));

		// For a mode other than 0 or 1 neither adapter is created and the list stays empty.
		if (mode == 0) {
			titleView.setText("充值记录");
			chargeLayout.setVisibility(View.VISIBLE);
			consumeLayout.setVisibility(View.GONE);
			chargeAdapter = new ChargeHistoryAdapter(this);
			listView.setAdapter(chargeAdapter);

		} else if (mode == 1) {
			titleView.setText("消费记录");
			chargeLayout.setVisibility(View.GONE);
			consumeLayout.setVisibility(View.VISIBLE);
			consumeAdapter = new ConsumeHistoryAdapter(this);
			listView.setAdapter(consumeAdapter);
		}

		loadRecords(mode);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (WMManager.getInstance(this).getOrientation() == WMOrientation.LANDSCAPE
				.getValue()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}
}
