/*
 * Runs one of five account screens, picked by the integer "mode" extra in onCreate: register (0),
 * change password (1), complete user info (2), forgot password (3) and the paged message list (8).
 * Each screen inflates its own layout, binds its views and click listeners, and may start a
 * RequestTask whose reply comes back through callback(), which dispatches on the request code. The
 * message list grows page by page: onCreate asks for page 1, handleMsgList appends rows and
 * advances page, and onFootDataLoading asks for the next page. The field requestTask holds the
 * most recent request so onDestroy can cancel it.
 */
package com.norvetor.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvetor.veldezo.entity.GroupInfo;
import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.entity.Notice;
import com.norvetor.veldezo.entity.OnFootListener;
import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.OnAutoLoginCallBackListener;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMOrientation;
import com.norvetor.veldezo.utils.WMStatusCode;
import com.norvetor.veldezo.utils.WMUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：注册/忘记密码/修改密码/完善信息/用户消息列表/消息详情
 */
public class WMActionActivity extends BaseActivity implements OnFootListener,
		OnAutoLoginCallBackListener {
	EditText accountEd;
	EditText pwdEd;
	CheckBox agreeCb;
	private Button registerBtn;
	private TextView returnTv;
	/**
	 * Tracks which ViewFlipper page is visible so the back key can step back: 5 and 4 are used by
	 * the register screen, 6 and 7 by the change-password screen.
	 */
	int pageState;
	TextView titleTv;
	private WebView webView;
	ViewFlipper viewFlipper;
	private TextView curAccountTv;
	EditText currentPwd;
	EditText newPwd;
	EditText newPwdAgain;
	private Button submitBtn;
	/**
	 * Screen selector read from the launching Intent in onCreate; -1 when the extra is absent,
	 * which matches no branch.
	 */
	private int mode;
	WMActionActivity actionActivity;
	/**
	 * Comma-separated ids of messages the current user has read, reloaded on every call to
	 * markReadMessages.
	 */
	private StringBuilder readMsgIds;
	private ListView msgList;
	MessageListAdapter msgAdapter;
	private TextView accountTv;
	EditText nickEd;
	EditText phoneEd;
	EditText qqEd;
	EditText emailEd;
	private Button userInfoSubmitBtn;
	/**
	 * Customer-service QQ string whose parts are separated by underscores; only the last part is
	 * displayed.
	 */
	String qqs;
	private String contactPhone;
	private TextView qqTv;
	TextView phoneTv;
	private TextView copyTv;
	private TextView callTv;
	/**
	 * Next message page to request; starts at 1 and is advanced only after a successful list
	 * reply.
	 */
	int page = 1;
	/**
	 * Page size sent with the list request; handleMsgList treats a reply of more than 19 rows,
	 * that is a full page, as a sign that more may follow.
	 */
	private int pageSize = 20;
	private TextView findPwdTv;

	/**
	 * Encodes a value for a URL. Null or empty input gives "", and an unsupported charset name
	 * gives null, so callers must handle both results.
	 */
	protected static String urlEncode(String value, String charset) {
		if (TextUtils.isEmpty(value))
			return "";
		try {
			return URLEncoder.encode(value, charset);
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	// 生成指定长度的随机数字串
	private static String randomDigits(int length) {
		// Builds a string of decimal digits, one nextInt(10) call per position, so a length of 0
		// yields "".
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	// 消息列表中标记已读
	ArrayList markReadMessages(ArrayList messages) {
		// Marks each notice whose id appears in the user's stored read list and returns the
		// notices in a new list in the same order. A comma is put before the stored string and
		// around each id, so an id only matches when it is followed by a comma: with "3,7," the id
		// 7 matches but 17 does not.
		readMsgIds = WMUtils.getUserReadedMsgId(
				WMManager.getInstance(actionActivity).getCurUserInfo().getAccount(),
				actionActivity);
		ArrayList notices = new ArrayList();
		String readIds = readMsgIds.toString();
		for (int i = 0; i < messages.size(); i++) {
			if (("," + readIds).contains("," + ((Notice) messages.get(i)).noticeId + ",")) {
				((Notice) messages.get(i)).read = true;
			}
			notices.add((Notice) messages.get(i));
		}
		return notices;
	}

	// 绑定客服联系方式
	private void initContactViews() {
		// Fills the QQ and phone labels from values cached in WMManager; when either is still
		// null, a request with no LoginInfo is started instead, and the labels are filled once
		// callback receives code 9.
		qqTv = (TextView) findViewById(WMUtils.getResourceId(this, "wm_qq_tv",
				"id"));
		phoneTv = (TextView) findViewById(WMUtils.getResourceId(this,
				"wm_phone_tv", "id"));
		qqs = WMManager.getInstance(this).getQQs();
		contactPhone = WMManager.getInstance(this).getContactPhone();
		if ((qqs != null) && (contactPhone != null))
			showContactInfo();
		else {
			requestTask = new RequestTask(this, null, this);
			requestTask.execute();
		}
		copyTv = ((TextView) findViewById(WMUtils.getResourceId(this,
				"wm_copy_tv", "id")));
		callTv = ((TextView) findViewById(WMUtils.getResourceId(this,
				"wm_call_tv", "id")));
		// Underlines the copy and call labels so they read as links.
		copyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		callTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		copyTv.setOnClickListener(new OpenQqCardListener(this));
		callTv.setOnClickListener(new CallClickListener(this));
	}

	// 显示联系客服信息
	private void showContactInfo() {
		// Shows only the last underscore-separated QQ entry, for example "a_b" shows "b"; a string
		// with no underscore is shown whole. The phone is set even when null.
		if (!TextUtils.isEmpty(qqs)) {
			String[] qqList = qqs.split("_");
			qqTv.setText(qqList[qqList.length - 1]);
		}
		phoneTv.setText(contactPhone);
	}

	// 处理消息列表的返回
	void handleMsgList(LoginInfo info) {

		// Turns a list reply into adapter rows. On success the page counter advances and every
		// message-tip group titled with the user-center name gets its count set to 1. A parse
		// error leaves noticeList empty, so nothing is added, though the adapter is still
		// notified.
		ArrayList noticeList = new ArrayList();
		if (TextUtils.isEmpty(info.getJsonContent())) {
			WMUtils.showMsg(actionActivity, "获取数据失败!请检查网络连接!");
		} else {
			try {
				JSONObject jobj = new JSONObject(info.getJsonContent());
				int status = jobj.getInt("status");
				switch (status) {
				case WMStatusCode.STATUS_SUCCESS:
					if (jobj.getJSONObject("data").getJSONArray("resDate") != null) {
						noticeList = Notice.parseList(jobj.getJSONObject(
								"data").getJSONArray("resDate"));
						page++;
						// 更新对应类型的消息提示状态
						HashMap msgTips = WMManager.getInstance(this)
								.getAllMsgTips();
						for (Object key : msgTips.keySet()) {
							GroupInfo groupInfo = (GroupInfo) msgTips.get(key);
							if ((groupInfo != null)
									&& (groupInfo.getTitle()
											.equals(GroupInfo.userCenterName))) {
								groupInfo.setCount(1);
							}
						}
					} else {
						WMUtils.showMsg(actionActivity, "暂无用户公告信息");
					}
					break;
				case WMStatusCode.STATUS_FAIL:
					WMUtils.showMsg(actionActivity, "获取列表数据失败,请检查网络连接!");
					break;
				default:
					showErrorMsg(status);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Read marking and footer removal run only when the reply brought rows, so an empty
			// page leaves any existing footer row in place.
			if (noticeList.size() > 0) {
				noticeList = markReadMessages(noticeList);
				// a further page replaces the footer row of the page before
				if (msgAdapter.getCount() > 0 && ((Notice) msgAdapter.getItem(msgAdapter.getCount() - 1)).noticeId == -1)
					msgAdapter.remove(msgAdapter.getItem(msgAdapter.getCount() - 1));
			}
			for (int i = 0; i < noticeList.size(); i++) {
				msgAdapter.add((Notice) noticeList.get(i));
			}

			// A reply with more than 19 rows (a full page of 20) gets a blank Notice appended as
			// the footer row that the next page removes.
			if (noticeList.size() > 19) {
				msgAdapter.add(new Notice());
			}

			msgAdapter.notifyDataSetChanged();
		}
	}

	// 保存截屏图
	private boolean saveScreenshot() {
		// Captures the whole window of the register screen as a PNG in the playbox folder on
		// external storage, named by the current time, for example 2024-01-05_13-07-42.png.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
				Locale.US);
		String path = Environment.getExternalStorageDirectory() + "/playbox/";
		Bitmap bitmap = null;
		// registerBtn is only bound in mode 0, so on any other screen there is no bitmap and the
		// method returns false.
		if (registerBtn != null) {
			View decorView = registerBtn.getRootView();
			decorView.setDrawingCacheEnabled(true);
			decorView.buildDrawingCache();
			bitmap = decorView.getDrawingCache();
		}
		if (bitmap != null) {
			System.out.println("bitmap got!");
			File img;
			BufferedOutputStream bos;
			try {
				File dir = new File(path);
				// mkdir creates only the last folder and its result is not checked; a failure
				// surfaces as an exception when the stream opens, and the method then returns
				// false.
				if (!dir.exists())
					dir.mkdir();

				img = new File(path + format.format(new Date()) + ".png");
				bos = new BufferedOutputStream(
						new FileOutputStream(img));
				// The quality value 100 has no effect for PNG, which is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				System.out.println("file  output done.");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			try {
				bos.flush();
				bos.close();

				// Asks the media scanner to index the new file so gallery apps can list it; it is
				// sent only after the stream is flushed and closed.
				Intent intent = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				intent.setData(Uri.fromFile(img));
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
		System.out.println("bitmap is NULL!");

		return false;
	}

	// 各网络请求结果的处理方法
	@Override
	public void callback(int requestCode, Object info) {
		int pwdStatus;
		int status;
		LoginInfo loginInfo;
		boolean isScreenshoOK;
		JSONObject pwdJson;
		// Registration reply. status stays -1 when the body can't be parsed and is then handled by
		// the switch like any other code.
		if (requestCode == 1) {
			loginInfo = (LoginInfo) info;
			if (TextUtils.isEmpty(loginInfo.getJsonContent())) {
				WMUtils.showMsg(actionActivity, "获取数据失败!请检查网络连接!");
			} else {
				status = -1;
				try {
					JSONObject json = new JSONObject(loginInfo.getJsonContent());
					status = json.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (status) {
				case WMStatusCode.STATUS_SUCCESS:
					WMUtils.showMsg(this, "注册成功!");
					// The new account and password are saved before the dialog opens, so they are
					// kept even if the user dismisses it.
					WMManager.getInstance(this).saveAccPwd(loginInfo, true);
					isScreenshoOK = saveScreenshot();
					// the dialog (and the login from its OK) comes also when no screenshot could be saved
					AutoLoginDialog confirmDialog = new AutoLoginDialog(this,
							1, this);
					confirmDialog.setLeftClickListener(new ConfirmClickListener(
							this, loginInfo, confirmDialog));
					confirmDialog.show();
					// Content and button text are set after show().
					confirmDialog.setContent(isScreenshoOK ? "注册成功并截图保存sd卡的playbox目录下" : "注册成功!");
					confirmDialog.setPositiveText("确定");
					break;
				case WMStatusCode.STATUS_FAIL:
					WMUtils.showMsg(this, "注册失败,请检查网络连接!");
					break;
				default:
					showErrorMsg(status);
				}
			}
		} else if (requestCode == 0) {
			handleLoginResult((LoginInfo) info);
		} else if (requestCode == 2) {
			loginInfo = (LoginInfo) info;
			if (TextUtils.isEmpty(loginInfo.getJsonContent())) {
				WMUtils.showMsg(this, "获取数据失败!请检查网络连接!");
			} else {
				pwdStatus = -1;
				try {
					pwdJson = new JSONObject(loginInfo.getJsonContent());
					pwdStatus = pwdJson.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (pwdStatus) {
				case WMStatusCode.STATUS_SUCCESS:
					WMUtils.showMsg(this, "密码成功!");
					WMManager.getInstance(this).getCurUserInfo()
							.setPassword(loginInfo.getNewPwd());
					// saves the current user, who now has the new password
					WMManager.getInstance(this).saveAccPwd(WMManager.getInstance(this).getCurUserInfo(), true);
					finish();
					break;
				case WMStatusCode.STATUS_FAIL:
					WMUtils.showMsg(this, "修改失败,请检查网络连接!");
					break;
				default:
					showErrorMsg(pwdStatus);
				}
			}

		} else if (requestCode == 8) {
			loginInfo = (LoginInfo) info;
			if (TextUtils.isEmpty(loginInfo.getJsonContent())) {
				WMUtils.showMsg(this, "获取数据失败!请检查网络连接!");
			} else {
				status = -1;
				try {
					JSONObject json = new JSONObject(loginInfo.getJsonContent());
					status = json.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (status) {
				case WMStatusCode.STATUS_SUCCESS:
					WMUtils.showMsg(this, "资料已成功提交!");
					WMManager.getInstance(this).getCurUserInfo()
							.setPhone(loginInfo.getPhone());
					WMManager.getInstance(this).getCurUserInfo()
							.setQq(loginInfo.getQq());
					WMManager.getInstance(this).getCurUserInfo()
							.setEmail(loginInfo.getEmail());
					WMManager.getInstance(this).getCurUserInfo()
							.setNick(loginInfo.getNick());
					finish();
					break;
				case WMStatusCode.STATUS_FAIL:
					WMUtils.showMsg(this, "提交失败,请检查网络连接!");
					break;
				default:
					showErrorMsg(status);
				}
			}
		} else if (requestCode == 9) {
			qqs = WMManager.getInstance(this).getQQs();
			contactPhone = WMManager.getInstance(this).getContactPhone();
			showContactInfo();
		} else if (requestCode == 14) {
			loginInfo = (LoginInfo) info;
			if (TextUtils.isEmpty(loginInfo.getJsonContent())) {
				WMUtils.showMsg(this, "获取数据失败!请检查网络连接!");
			} else {
				try {
					JSONObject json = new JSONObject(loginInfo.getJsonContent());
					status = json.getInt("status");
					if (status == WMStatusCode.STATUS_SUCCESS) {
						JSONObject data = json.getJSONObject("data");
						if (data != null) {
							phoneEd.setText(data.getString("bindMobile"));
							qqEd.setText(data.getString("bindQq"));
							emailEd.setText(data.getString("bindEmail"));
							nickEd.setText(data.getString("realName"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 16) {
			handleMsgList((LoginInfo) info);
		} else if (requestCode == 17) {
			loginInfo = (LoginInfo) info;
			if (TextUtils.isEmpty(loginInfo.getJsonContent())) {
				WMUtils.showMsg(actionActivity, "获取数据失败!请检查网络连接!");
			} else {
				try {
					JSONObject json = new JSONObject(loginInfo.getJsonContent());
					status = json.getInt("status");
					switch (status) {
					case WMStatusCode.STATUS_SUCCESS:
						if (json.getJSONObject("data") != null) {
							String title = json.getJSONObject("data")
									.getString("noticeTitle");
							String content = json.getJSONObject("data")
									.getString("noticeDetail");
							Intent intent = new Intent(actionActivity,
									WMPushMsgActivity.class);
							intent.putExtra(WMPushMsgActivity.EXTRA_TITLE, title);
							intent.putExtra(WMPushMsgActivity.EXTRA_CONTENT, content);
							startActivity(intent);
						} else {
							WMUtils.showMsg(actionActivity, "");
						}
						break;
					case WMStatusCode.STATUS_FAIL:
						WMUtils.showMsg(actionActivity, "获取公告失败,请检查网络连接!");
						break;
					default:
						showErrorMsg(status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionActivity = this;
		// The mode picks the layout; a value outside 0, 1, 2, 3 and 8 sets no layout.
		mode = getIntent().getIntExtra("mode", -1);// 获取跳转<strong>action</strong>,是注册还是修改密码等
		if (mode == 0) {
			setContentView(WMUtils.getResourceId(this, "wm_mode_register",
					"layout"));
		} else if (mode == 1) {
			setContentView(WMUtils.getResourceId(this, "wm_mode_update_pwd",
					"layout"));
		} else if (mode == 2) {
			setContentView(WMUtils.getResourceId(this, "wm_mode_userinfo",
					"layout"));
		} else if (mode == 3) {
			setContentView(WMUtils.getResourceId(this, "wm_mode_find_pwd",
					"layout"));
		} else if (mode == 8) {
			setContentView(WMUtils.getResourceId(this, "wm_mode_list_msg",
					"layout"));
		}
		titleTv = ((TextView) findViewById(WMUtils.getResourceId(this,
				"wm_top_title", "id")));
		returnTv = ((TextView) findViewById(WMUtils.getResourceId(this,
				"wm_tv_return", "id")));
		returnTv.setVisibility(View.VISIBLE);
		if (mode == 0) {
			accountEd = ((EditText) findViewById(WMUtils.getResourceId(this,
					"wm_account_ed", "id")));
			pwdEd = ((EditText) findViewById(WMUtils.getResourceId(this,
					"wm_pwd_ed", "id")));
			agreeCb = ((CheckBox) findViewById(WMUtils.getResourceId(this,
					"wm_cb", "id")));
			registerBtn = ((Button) findViewById(WMUtils.getResourceId(this,
					"wm_btn_submit", "id")));
			webView = ((WebView) findViewById(WMUtils.getResourceId(this,
					"wm_webview", "id")));
			viewFlipper = ((ViewFlipper) findViewById(WMUtils.getResourceId(
					this, "wm_viewflipper", "id")));
			// Register screen starts on page state 5; back from the agreement page (state 4)
			// returns here.
			pageState = 5;
			titleTv.setText("新用户注册");
			// JavaScript is enabled for the agreement page bundled in the app assets.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setWebViewClient(new ActionWebViewClient(this));
			webView.loadUrl("file:///android_asset/html/agreement.html");
			// 以时间戳后八位生成默认账号,不足八位补零
			String timeStamp = String.valueOf(System.currentTimeMillis()
					% 100000000L);
			String account = "";
			if (timeStamp.length() == 7) {
				account = "wm" + "0" + timeStamp;
			} else if (timeStamp.length() == 6) {
				account = "wm" + "00" + timeStamp;
			} else if (timeStamp.length() == 5) {
				account = "wm" + "000" + timeStamp;
			} else if (timeStamp.length() == 4) {
				account = "wm" + "0000" + timeStamp;
			} else if (timeStamp.length() == 3) {
				account = "wm" + "00000" + timeStamp;
			} else if (timeStamp.length() == 2) {
				account = "wm" + "000000" + timeStamp;
			} else if (timeStamp.length() == 1) {
				account = "wm" + "0000000" + timeStamp;
			} else {
				account = "wm" + timeStamp;
			}
			accountEd.setText(account);
			// The account is "wm" plus 8 digits, so the password gets 10 - 4 = 6 random digits.
			// For example, with millis % 100000000 = 1234567 the timestamp has 7 digits, the
			// account becomes "wm01234567" and the password is 6 digits long.
			pwdEd.setText(randomDigits(account.length() - 4));
			((TextView) findViewById(WMUtils.getResourceId(this,
					"wm_protocol_tv", "id")))
					.setOnClickListener(new AgreementClickListener(this));
			returnTv.setOnClickListener(new RegisterBackClickListener(this));
			registerBtn.setOnClickListener(new RegisterClickListener(this));
			// Editing the suggested account triggers a watcher that clears the password field.
			accountEd.addTextChangedListener(new ClearPasswordWatcher(this));
		} else if (mode == 1) {
			viewFlipper = ((ViewFlipper) findViewById(WMUtils.getResourceId(
					this, "wm_viewflipper", "id")));
			// Change-password screen starts on page state 6; back from state 7 returns here.
			pageState = 6;
			titleTv.setText("修改密码");
			curAccountTv = ((TextView) findViewById(WMUtils.getResourceId(this,
					"wm_cur_account", "id")));
			findPwdTv = ((TextView) findViewById(WMUtils.getResourceId(this,
					"wm_find_pwd_tv", "id")));
			submitBtn = ((Button) findViewById(WMUtils.getResourceId(this,
					"wm_btn_submit", "id")));
			currentPwd = ((EditText) findViewById(WMUtils.getResourceId(this,
					"wm_cur_pwd", "id")));
			newPwd = ((EditText) findViewById(WMUtils.getResourceId(this,
					"wm_new_pwd", "id")));
			newPwdAgain = ((EditText) findViewById(WMUtils.getResourceId(this,
					"wm_new_pwd_again", "id")));
			curAccountTv.setText("当前帐号:  "
					+ WMManager.getInstance(actionActivity).getCurUserInfo().getAccount());
			// Contact views are bound here because the layout for this screen carries the
			// customer-service block.
			initContactViews();
			findPwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			findPwdTv.setOnClickListener(new ForgetPasswordClickListener(this));
			returnTv.setOnClickListener(new ActionSwitchClickListener(this));
			submitBtn.setOnClickListener(new UpdatePwdClickListener(this));
		} else if (mode == 2) {
			titleTv.setText("完善信息");
			accountTv = ((TextView) findViewById(WMUtils.getResourceId(this,
					"wm_account", "id")));
			nickEd = ((EditText) findViewById(WMUtils.getResourceId(this,
					"wm_nick", "id")));
			accountTv.setText(WMManager.getInstance(actionActivity).getCurUserInfo()
					.getAccount());
			phoneEd = ((EditText) findViewById(WMUtils.getResourceId(this,
					"wm_phone", "id")));
			qqEd = ((EditText) findViewById(WMUtils.getResourceId(this,
					"wm_qq", "id")));
			emailEd = ((EditText) findViewById(WMUtils.getResourceId(this,
					"wm_email", "id")));

			// Asks for the user's stored profile with mode 14 so the edit fields can be prefilled
			// in callback.
			LoginInfo info = new LoginInfo();
			info.setAccount(WMManager.getInstance(actionActivity).getCurUserInfo().getAccount());
			info.setMode(14);
			requestTask = new RequestTask(actionActivity, info, actionActivity);
			requestTask.execute();
			userInfoSubmitBtn = ((Button) findViewById(WMUtils.getResourceId(
					this, "wm_btn_submit", "id")));
			userInfoSubmitBtn.setOnClickListener(new UserInfoSubmitListener(
					this));
		} else if (mode == 3) {
			titleTv.setText("忘记密码");
			initContactViews();
		} else if (mode == 8) {
			titleTv.setText("消息列表");
			msgList = ((ListView) findViewById(WMUtils.getResourceId(this,
					"msg_list", "id")));
			msgAdapter = new MessageListAdapter(this, actionActivity, msgList, actionActivity);
			msgList.setAdapter(msgAdapter);
			msgList.setOnItemClickListener(new MsgItemClickListener(this));
			TextView emptyView = new TextView(this);
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			emptyView.setText("暂无消息!");
			emptyView.setGravity(Gravity.CENTER);
			// The empty view is added next to the list in its parent and starts hidden; ListView
			// shows it only while the adapter has no rows.
			emptyView.setVisibility(View.GONE);
			((ViewGroup) msgList.getParent()).addView(emptyView);
			msgList.setEmptyView(emptyView);
			msgAdapter.notifyDataSetChanged();
			// The first page request carries the page number in the status field and the page size
			// in the level field, with mode 16.
			LoginInfo info = new LoginInfo();
			info.setStatus(page);
			info.setLevel(pageSize);
			info.setMode(16);
			requestTask = new RequestTask(actionActivity, info, this);
			requestTask.execute();
		}
		// Register and change-password screens bind their own back handlers above; every other
		// screen simply closes.
		if (mode != 0 && mode != 1) {
			returnTv.setOnClickListener(new ActionCloseClickListener(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the most recent request is held in requestTask, so earlier ones started from this
		// activity are not cancelled here.
		if (requestTask != null) {
			requestTask.cancel(true);
		}
	}

	@Override
	public void onFootDataLoadCompeted() {
	}

	@Override
	public void onFootDataLoading() {
		// The adapter is flagged as loading before the next page is requested; page was already
		// advanced by the previous reply.
		msgAdapter.setLoadingMore(true);
		WMLogger.w("设置loading为true");
		new NoticeListTask(this).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is always consumed. On register or change-password, a matching sub-page flips back
		// to the first child; the main page closes the activity; any other page state does
		// nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			if (mode == 0) {
				if (pageState != 5) {
					if (pageState == 4) {
						viewFlipper.setDisplayedChild(0);
						pageState = 5;
						titleTv.setText("新用户注册");
					}
				} else {
					finish();
				}
			} else if (mode == 1) {
				if (pageState != 6) {
					if (pageState == 7) {
						pageState = 6;
						viewFlipper.setDisplayedChild(0);
						titleTv.setText("修改密码");
					}
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResult(boolean ok) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The orientation setting from WMManager is applied again on every resume.
		if (WMManager.getInstance(this).getOrientation() == WMOrientation.LANDSCAPE
				.getValue()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
