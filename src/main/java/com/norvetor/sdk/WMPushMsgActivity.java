/*
 * Shows one push notice as a title plus HTML content with a close button. With mode
 * MODE_ID_LOOKUP, it sends a mode 17 request with the notice id as rank; callback then takes title
 * and content from the reply and binds again. Otherwise, title and content come straight from
 * intent extras. In lookup mode, bindView therefore runs twice, first with empty fields. onResume
 * applies the orientation setting stored in WMManager.
 */
package com.norvetor.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.WMOrientation;
import com.norvetor.veldezo.utils.WMStatusCode;
import com.norvetor.veldezo.utils.WMUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WMPushMsgActivity extends BaseActivity {
	private TextView titleView;
	private TextView contentView;
	private TextView closeView;
	private String title;
	private String content;
	/**
	 * Extra keys; WMPushService fills the title and content ones when it builds this screen's
	 * intent.
	 */
	public static String EXTRA_TITLE = "title";
	public static String EXTRA_CONTENT = "content";
	public static String EXTRA_ID = "id";
	public static String EXTRA_MODE = "mode";
	/**
	 * Mode value that makes onCreate look the notice up by EXTRA_ID instead of reading title and
	 * content extras.
	 */
	public static int MODE_ID_LOOKUP=1;
	/**
	 * Stays -1 unless lookup mode reads EXTRA_ID, and is -1 when that extra is missing.
	 */
	private int id=-1;
	private int mode=-1;

	/**
	 * 绑定消息到页面
	 */
	private void bindView() {
		titleView.setText(title);
		titleView.setSelected(true);
		// Content is parsed as HTML and its links are made tappable; empty or null content leaves
		// the view as it was.
		if (!TextUtils.isEmpty(content)) {
			contentView.setText(Html.fromHtml(content));
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		closeView.setVisibility(View.VISIBLE);
		// A new close listener is attached on each bind, replacing the previous one.
		closeView.setOnClickListener(new PushMsgCloseListener(
				WMPushMsgActivity.this));
	}

	@Override
	public void callback(int msgId, Object arg) {
		// Only msgId 17, the reply to the lookup sent in onCreate, is handled; other ids are
		// ignored.
		switch (msgId) {
		case 17:
			LoginInfo info = (LoginInfo) arg;
			// An empty JSON body is reported as a network failure and nothing is rebound.
			if (TextUtils.isEmpty(info.getJsonContent())) {
				WMUtils.showMsg(WMPushMsgActivity.this, "获取数据失败!请检查网络连接!");

			} else {
				try {
					JSONObject jsonObject = new JSONObject(
							info.getJsonContent());
					// status picks the branch: success reads the data object, fail shows a
					// message, and any other code goes to showErrorMsg.
					int status = jsonObject.getInt("status");
					switch (status) {
					// 执行成功
					case WMStatusCode.STATUS_SUCCESS:
						// 需要处理的数据
						if(jsonObject.getJSONObject("data")!=null){
							// The data object's noticeTitle and noticeDetail replace the fields,
							// and bindView then redraws the screen with them.
							title=jsonObject.getJSONObject("data").getString("noticeTitle");
							content=jsonObject.getJSONObject("data").getString("noticeDetail");
							bindView();
						}else {
							WMUtils.showMsg(this, "11111111");
						}
						

						break;
					// 执行失败
					case WMStatusCode.STATUS_FAIL:
						WMUtils.showMsg(WMPushMsgActivity.this,"获取公告失败,请检查网络连接!");
						break;
					default:
						showErrorMsg(status);
						break;
					}
				} catch (JSONException e) {
					// Parse errors are only printed, so the screen keeps whatever bindView last
					// showed.
					e.printStackTrace();
				}
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before the findViewById calls below.
		setContentView(WMUtils.getResourceId(this, "wm_push_activity", "layout"));
		Intent intent = getIntent();
		// A missing mode extra gives -1, which takes the plain extras branch.
		mode=intent.getIntExtra(EXTRA_MODE, -1);
		if(mode==MODE_ID_LOOKUP){
			id=intent.getIntExtra(EXTRA_ID, -1);
			LoginInfo loginInfo=new LoginInfo();
			// Mode 17 with the notice id in rank forms the lookup request, and callback handles
			// its reply under msgId 17.
			loginInfo.setMode(17);
			loginInfo.setRank(id);
			new RequestTask(WMPushMsgActivity.this,
					loginInfo, WMPushMsgActivity.this).execute();
	
		}else{
			// Both values are cast to String; WMPushService puts them in as Strings.
			title = (String) intent.getCharSequenceExtra(EXTRA_TITLE);
			content = (String) intent.getCharSequenceExtra(EXTRA_CONTENT);
		}
		

		// The views are looked up after the request is started but before bindView, which needs
		// them.
		titleView = (TextView) findViewById(WMUtils.getResourceId(this, "wm_top_title", "id"));
		contentView = (TextView) findViewById(WMUtils.getResourceId(this, "note_content", "id"));
		closeView = (TextView) findViewById(WMUtils.getResourceId(this, "wm_tv_close", "id"));
		bindView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reapplied on every resume; any value other than LANDSCAPE gives portrait.
		if (WMManager.getInstance(this).getOrientation() == WMOrientation.LANDSCAPE
				.getValue()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}

}
