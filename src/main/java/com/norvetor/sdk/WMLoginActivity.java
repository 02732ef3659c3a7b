/*
 * Runs the login screen: onCreate fills the layout, the customer-service info and the last saved
 * account, and builds a dropdown of the other saved accounts. Customer-service text comes from
 * cached WMManager values, or from a RequestTask whose completion arrives in callback with flag 9.
 * If the last account has a saved password and the autoLogin extra is true, an AutoLoginDialog is
 * shown and reports back through onResult. onResult sends a login RequestTask, and its LoginInfo
 * result returns through callback with flag 0. The static helpers read and write the activity's
 * package-private fields, so they depend on onCreate having assigned them.
 */
package com.norvetor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldezo.entity.CallbackInfo;
import com.norvetor.veldezo.entity.AccoutPwdInfo;
import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.OnAutoLoginCallBackListener;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMOrientation;
import com.norvetor.veldezo.utils.WMStatusCode;
import com.norvetor.veldezo.utils.WMUtils;
import com.norvetor.veldezo.widget.AccountPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class WMLoginActivity extends BaseActivity implements OnAutoLoginCallBackListener{
	// UI

	private Button fastRegisterButton;
	private Button loginButton;
	private TextView titleView;
	private TextView findPwdView;
	CheckBox rememberPwdBox;
	EditText accountEdit;
	EditText pwdEdit;
	private LinearLayout moreAccountLayout;
	AccountPopupWindow accountPopup;
	RequestTask loginTask;
	LinearLayout accountLayout;

	@Override
	public void callback(int flag, Object obj) {
		switch(flag){
		case 0:
			handleLoginResult((LoginInfo) obj);
			break;
		case 9://初始化获取数据
			String qqstr;
			// Takes the last underscore-separated QQ entry, as onCreate does; nothing when the request failed.
			if (WMManager.getInstance(this).getQQs() == null)
				break;
			String[] qqs = WMManager.getInstance(this).getQQs().split("_");
			// The last entry wins, so "111_222" shows "222".
			qqstr =  qqs[qqs.length-1];
			qqView.setText("客服QQ: " + qqstr);
			phoneView.setText("客服电话: " + WMManager.getInstance(this).getContactPhone());
			worktimeView.setText("服务时间: " + WMManager.getInstance(this).getServiceTime());
			break;
		}
	}

	/**
	 * 以自动登录方式打开登录界面
	 */
	public static final void launchAutoLogin(Activity activity) {
		// Sets autoLogin to true explicitly, although onCreate also treats a missing extra as
		// true.
		Intent intent = new Intent(activity, WMLoginActivity.class);
		intent.putExtra("autoLogin", true);
		activity.startActivity(intent);
	}

	/**
	 * 选中更多账户中的一项, 条目格式为 "账号+密码" 或 "账号"
	 */
	static void selectAccount(WMLoginActivity activity, int index) {
		// Out-of-range indexes are ignored. The item is split at its first "+", so "alice+secret"
		// fills "alice" and "secret" and ticks the box. "alice+null" or "alice+" clears the
		// password and unticks it.
		if (index >= 0 && index < activity.accountList.size()) {
			String item = (String) activity.accountList.get(index);
			if (item.contains("+")) {
				activity.accountEdit.setText(item.substring(0, item.indexOf("+")));
				String pwd = item.substring(item.indexOf("+") + 1, item.length());
				if (!TextUtils.isEmpty(pwd) && !pwd.equals("null")) {
					activity.rememberPwdBox.setChecked(true);
					activity.pwdEdit.setText(pwd);
				} else {
					activity.rememberPwdBox.setChecked(false);
					activity.pwdEdit.setText("");
				}
			} else {
				activity.rememberPwdBox.setChecked(false);
				activity.accountEdit.setText(item);
				// A bare name entry carries no password.
				activity.pwdEdit.setText(null);
			}
		}
	}

	/**
	 * 显示或隐藏更多账户列表
	 */
	static void toggleAccountPopup(WMLoginActivity activity) {
		// Lets the same more-accounts control both open and close the list.
		if (activity.accountPopup.isShowing())
			activity.accountPopup.dismiss();
		else
			showAccountPopup(activity);
	}

	/**
	 * 在账号输入框下方显示更多账户列表
	 */
	static void showAccountPopup(WMLoginActivity activity) {
		// Width is 94% of the account row and the x offset is 3%, which centres the popup. For a
		// 500px row that gives a 470px width offset by 15px, leaving 15px on each side.
		activity.accountPopup.setWidth((int) (activity.accountLayout.getWidth() * 0.94));
		activity.accountPopup.showAsDropDown(activity.accountLayout, (int) (activity.accountLayout.getWidth() * 0.03), 0);
	}

	/**
	 * Holds "name" or "name+pwd" strings for every saved account except the one shown in
	 * accountEdit, newest first. Indexes into the popup map directly onto this list.
	 */
	List accountList = new ArrayList();
	public static WMLoginActivity instance;
	private LinearLayout infoLayout;
	private TextView qqView;
	private TextView phoneView;
	private TextView worktimeView;
	private AutoLoginDialog autoLoginDialog;
	private boolean autoLogin = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WMLogger.e("WMLoginActivity onCreate");

		// Must be set before the findViewById calls below, which pass instance as the context.
		instance = this;
		
		setContentView(WMUtils.getResourceId(this, "wm_activity_login", "layout"));
		// A missing extra counts as true, so plain launches also auto-login when a password is
		// saved.
		autoLogin = getIntent().getBooleanExtra("autoLogin", true);
		
		// 界面元素初始化

		infoLayout = (LinearLayout)findViewById(WMUtils.getResourceId(instance, "info_lay", "id"));
		infoLayout.setVisibility(View.VISIBLE);
		qqView = (TextView)findViewById(WMUtils.getResourceId(instance, "qq", "id"));
		phoneView = (TextView)findViewById(WMUtils.getResourceId(instance, "phone", "id"));
		worktimeView = (TextView)findViewById(WMUtils.getResourceId(instance, "worktime", "id"));
		
		titleView = (TextView) findViewById(WMUtils.getResourceId(this, "wm_top_title", "id"));
		titleView.setText("用户登录");
		fastRegisterButton = (Button) findViewById(WMUtils.getResourceId(this,
				"wm_btn_fast_register", "id"));
		loginButton = (Button) findViewById(WMUtils.getResourceId(this, "wm_btn_login",
				"id"));
		findPwdView = (TextView) findViewById(WMUtils.getResourceId(this,
				"wm_find_pwd_tv", "id"));
		findPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		rememberPwdBox = (CheckBox) findViewById(WMUtils.getResourceId(this,
				"wm_checkbox", "id"));
		accountEdit = (EditText) findViewById(WMUtils.getResourceId(this,
				"wm_account_ed", "id"));
		pwdEdit = (EditText) findViewById(WMUtils.getResourceId(this, "wm_pwd_ed",
				"id"));
		moreAccountLayout = (LinearLayout) findViewById(WMUtils.getResourceId(this,
				"wm_more_account", "id"));
		
		// With no cached QQ string, a RequestTask without LoginInfo fetches the data and callback
		// case 9 fills the views later. Otherwise the cached values are shown right away.
		if(TextUtils.isEmpty(WMManager.getInstance(this).getQQs())){
			new RequestTask(this,null,this).execute();
		}else{
			String[] qqs = WMManager.getInstance(this).getQQs().split("_");
			String qqstr = null;
			qqstr = qqs[qqs.length-1];
			qqView.setText("客服QQ: " + qqstr);
			phoneView.setText("客服电话: " + WMManager.getInstance(this).getContactPhone());
			worktimeView.setText("服务时间: " + WMManager.getInstance(this).getServiceTime());
		}

		// 显示上次登录帐号

		List list = WMManager.getInstance(this).getAllAccAndPwd();
		int length = list.size();
		// The more-accounts control is only useful with at least two saved accounts. INVISIBLE
		// still keeps its space in the row.
		if (length > 1) {
			moreAccountLayout.setVisibility(View.VISIBLE);
		} else {
			moreAccountLayout.setVisibility(View.INVISIBLE);
		}
		if (length > 0) {
			// The last list element is treated as the most recent account.
			accountEdit.setText(((AccoutPwdInfo) list.get(length - 1)).getName());
			// A stored password that is empty or the literal string "null" counts as not
			// remembered.
			if (TextUtils
					.isEmpty(((AccoutPwdInfo) list.get(length - 1)).getPwd())
					|| ((AccoutPwdInfo) list.get(length - 1)).getPwd().equals(
						"null")) {
				pwdEdit.setText("");
				rememberPwdBox.setChecked(false);
			} else {
				rememberPwdBox.setChecked(true);
				pwdEdit.setText(((AccoutPwdInfo) list.get(length - 1)).getPwd());
				
				// Auto-login is offered only when a password was actually filled in. The dialog
				// reports through onResult.
				if(autoLogin){
					autoLoginDialog = new AutoLoginDialog(this,3,this);
					autoLoginDialog.show();
				}
			}
		}

		// Walks from newest to oldest and skips the name now in accountEdit. For saved [a, b, c],
		// accountEdit shows c and accountList becomes [b, a].
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!((AccoutPwdInfo) list.get(i)).getName().equals(
					accountEdit.getText().toString())) {
				String str = ((AccoutPwdInfo) list.get(i)).getName();
				// Only a non-empty password is appended. A "null" password is still appended, and
				// selectAccount handles it.
				if (!(TextUtils
						.isEmpty(((AccoutPwdInfo) list.get(i)).getPwd()))) {
					str = str + "+" + ((AccoutPwdInfo) list.get(i)).getPwd();
				}
				accountList.add(str);
			}
		}
		// showAccountPopup sizes the popup from this row's width, so the row must be found before
		// any click can open the list.
		accountLayout = (LinearLayout) findViewById(WMUtils.getResourceId(this,
				"wm_layout_account", "id"));
		accountPopup = new AccountPopupWindow(this);

		accountPopup.setAccounts(accountList);
		accountPopup.setOnSelectListener(new AccountSelectListener(this));
		fastRegisterButton.setOnClickListener(new OpenRegisterClickListener(this));
		loginButton.setOnClickListener(new LoginClickListener(this));
		findPwdView.setOnClickListener(new OpenFindPwdClickListener(this));
		moreAccountLayout.setOnClickListener(new LoginOptionsClickListener(this));
		accountEdit.addTextChangedListener(new PasswordClearWatcher(this));
	}

	/**
	 * 调用登录接口
	 */
	
	@Override
	public void onResult(boolean ok) {
		// ok false does nothing. ok true logs in with the current field contents, with savePwd on
		// and mode 0.
		if(ok){
			String strAccount = accountEdit.getText().toString();
			String strPwd = pwdEdit.getText().toString();
			LoginInfo info = new LoginInfo();
			info.setAccount(strAccount);
			info.setPassword(strPwd);
			info.setSavePwd(true);
			info.setMode(0);
			// The result returns through callback with flag 0.
			requestTask = new RequestTask(this, info, this);
			requestTask.execute();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports out_from_login to the SDK listener with an empty CallbackInfo, then
		// finishes. Returning true keeps super from handling the key as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CallbackInfo info = new CallbackInfo();
			WMManager.getInstance(this).getSdkInitInfo().getSdkListener().onLogin(info, WMStatusCode.out_from_login);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applied on every resume, so the screen follows the orientation configured in
		// WMManager.
		if(WMManager.getInstance(WMLoginActivity.this).getOrientation() == WMOrientation.LANDSCAPE.getValue()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
