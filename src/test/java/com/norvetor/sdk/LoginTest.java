/*
 * Exercises the login screen and background login against the server. It covers manual login with
 * and without a remembered password, refusals from the server and from local checks, the
 * auto-login countdown, the saved-accounts popup, logout, and the background register-or-login
 * path. Helpers save accounts through the SDK store or fill the form and tap login. Results are
 * read from the shared listener's login codes and infos, and from toasts, dialogs and started
 * activities.
 */
package com.norvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetor.veldezo.entity.AccoutPwdInfo;
import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.WMUtils;
import com.norvetor.veldezo.widget.FloatWindowMgr;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestCase {

	@Before
	public void initSdk() throws Exception {
		// Every test needs an initialised SDK.
		assertEquals(0, init(APP_ID));
	}

	/**
	 * Saves through the SDK store. When withPwd is false, the stored password later reads back as
	 * the string "null".
	 */
	void save(String name, String pwd, boolean withPwd) {
		LoginInfo info = new LoginInfo();
		info.setAccount(name);
		info.setPassword(pwd);
		sdk().saveAccPwd(info, withPwd);
	}

	void typeAndLogin(WMLoginActivity a, String name, String pwd, boolean remember) {
		// The account is set before the password because editing the account clears the password
		// field.
		a.accountEdit.setText(name);
		a.pwdEdit.setText(pwd);
		// The remember box decides whether the password is stored with the name.
		a.rememberPwdBox.setChecked(remember);
		view(a, "wm_btn_login").performClick();
	}

	@Test
	public void manualLoginSucceeds() {
		WMLoginActivity a = openLogin();
		// Customer-service details load when the screen opens, so the test waits for them before
		// reading the phone line.
		waitFor(() -> text(a, "qq").contains("800002"));
		assertEquals("客服电话: 400-000-0000", text(a, "phone"));
		typeAndLogin(a, "demo01", "123456", true);
		// Login runs in the background, and the code reaches the listener later.
		waitFor(() -> !listener.logins.isEmpty());

		// Code 0 is success, and it comes with the account, a user id and token info.
		assertEquals(Integer.valueOf(0), listener.logins.get(0));
		assertEquals("demo01", listener.loginInfos.get(0).getUserAccount());
		assertNotNull(listener.loginInfos.get(0).getUserId());
		assertNotNull(listener.loginInfos.get(0).getTokenInfo());
		assertTrue(a.isFinishing());
		// The welcome toast uses a custom view whose text view is found by the resource name
		// "text".
		TextView welcome = (TextView) ShadowToast.getLatestToast().getView().findViewById(WMUtils.getResourceId(a, "text", "id"));
		assertEquals("Hi~Demo，欢迎来到星桥乐园！", welcome.getText().toString());
		// A login notice from the server opens WMPushMsgActivity carrying its title.
		Intent notice = shadowOf(a).getNextStartedActivity();
		assertEquals(WMPushMsgActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("欢迎", notice.getStringExtra(WMPushMsgActivity.EXTRA_TITLE));
		// A successful login schedules exactly one alarm.
		assertEquals(1, shadowOf(a.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
		assertEquals("demo01", sdk().getCurUserInfo().getAccount());
		// With remember checked, the password is stored as typed.
		AccoutPwdInfo saved = (AccoutPwdInfo) sdk().getAllAccAndPwd().get(0);
		assertEquals("123456", saved.getPwd());
	}

	@Test
	public void loginWithoutRememberSavesTheNameOnly() {
		// With an empty notice title and body, no notice activity is started (checked below).
		server.setLoginNotice("", "");
		WMLoginActivity a = openLogin();
		typeAndLogin(a, "demo01", "123456", false);
		waitFor(() -> !listener.logins.isEmpty());
		assertEquals(Integer.valueOf(0), listener.logins.get(0));
		assertNull(shadowOf(a).getNextStartedActivity());
		// Without remember, the stored password is the literal string "null".
		assertEquals("null", ((AccoutPwdInfo) sdk().getAllAccAndPwd().get(0)).getPwd());
	}

	@Test
	public void wrongPasswordAndUnknownAccountAreRefused() {
		WMLoginActivity a = openLogin();
		typeAndLogin(a, "demo01", "654321", true);
		waitFor(() -> listener.logins.size() == 1);
		// Code 22 means a wrong password and code 20 means an unknown account, each with its own
		// toast.
		assertEquals(Integer.valueOf(22), listener.logins.get(0));
		assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());

		typeAndLogin(a, "nobody01", "123456", true);
		waitFor(() -> listener.logins.size() == 2);
		assertEquals(Integer.valueOf(20), listener.logins.get(1));
		assertEquals("用户不存在!", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Refused logins save nothing, and the screen stays open.
		assertTrue(sdk().getAllAccAndPwd().isEmpty());
	}

	@Test
	public void badInputIsRefusedBeforeAnyRequest() {
		WMLoginActivity a = openLogin();
		// Waiting for the customer-service request first means a missing login request below
		// proves that the local checks refused every case.
		waitFor(() -> server.lastParams("/action/user/findCustomerService") != null);
		// Each case holds an account, a password and the expected toast. The account must not
		// start with a digit, must be 4 to 20 characters of letters or digits, and the password
		// must be non-empty and 6 to 16 characters.
		String[][] cases = { { "1demo", "123456", "账号不能以数字开头，请重新输入" }, { "abc", "123456", "账号长度只能为4~20" },
				{ "demo_1", "123456", "账号只能为数字或者字母" }, { "demo01", "12345", "密码长度只能为6~16" },
				{ "demo01", "", "密码不能为空" } };
		for (String[] c : cases) {
			typeAndLogin(a, c[0], c[1], true);
			// Runs posted work so the toast is shown before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertNull(server.lastParams("/action/user/login"));
		assertTrue(listener.logins.isEmpty());
	}

	@Test
	public void autoLoginCountsDownWithTheNewestSavedAccount() {
		// The newest saved account is stored last, and the screen fills the form with it and
		// checks remember.
		save("old001", "111111", true);
		save("demo01", "123456", true);
		WMLoginActivity a = openLogin();
		assertEquals("demo01", a.accountEdit.getText().toString());
		assertTrue(a.rememberPwdBox.isChecked());
		Dialog dialog = autoLoginDialog();
		TextView content = (TextView) dialog.findViewById(WMUtils.getResourceId(a, "wm_dialog_content", "id"));
		// The countdown goes from 3 to 2 after one second and logs in after two more seconds.
		assertEquals("3秒后自动登录", content.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2秒后自动登录", content.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> !listener.logins.isEmpty());
		assertEquals(Integer.valueOf(0), listener.logins.get(0));
		assertEquals("demo01", server.lastParams("/action/user/login").get("user_name"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancellingAutoLoginLeavesTheForm() {
		save("demo01", "123456", true);
		WMLoginActivity a = openLogin();
		Dialog dialog = autoLoginDialog();
		// btn0 cancels. Five idle seconds exceed the countdown, so a missing login request proves
		// the cancel held.
		dialog.findViewById(WMUtils.getResourceId(a, "wm_dialog_btn0", "id")).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(dialog.isShowing());
		assertNull(server.lastParams("/action/user/login"));
		assertEquals("123456", a.pwdEdit.getText().toString());
		assertFalse(a.isFinishing());
	}

	/**
	 * Returns the showing AutoLoginDialog whose text mentions auto login, skipping any other
	 * dialogs.
	 */
	Dialog autoLoginDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AutoLoginDialog && ((AutoLoginDialog) d).contentText.getText().toString().contains("自动登录")) {
				return d;
			}
		}
		throw new AssertionError("no auto-login dialog");
	}

	@Test
	public void backReports900() {
		WMLoginActivity a = openLogin();
		// The back key reports 900 to the listener and closes the screen.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Integer.valueOf(900), listener.logins.get(0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void savedAccountsStoreKeepsNewestLast() {
		save("first01", "111111", true);
		save("second01", "222222", false);
		// Saving an existing name again moves it to the end and replaces its password, so the
		// store still holds two entries.
		save("first01", "333333", true);
		List<?> all = sdk().getAllAccAndPwd();
		assertEquals(2, all.size());
		assertEquals("second01", ((AccoutPwdInfo) all.get(0)).getName());
		assertEquals("null", ((AccoutPwdInfo) all.get(0)).getPwd());
		assertEquals("first01", ((AccoutPwdInfo) all.get(1)).getName());
		assertEquals("333333", ((AccoutPwdInfo) all.get(1)).getPwd());
		// An entry is deleted by its name and password joined with '+'.
		sdk().deleteAccPwd("first01+333333");
		all = sdk().getAllAccAndPwd();
		assertEquals(1, all.size());
		assertEquals("second01", ((AccoutPwdInfo) all.get(0)).getName());
	}

	@Test
	public void popupListsPicksAndDeletesSavedAccounts() {
		// ccc001 is saved last, so it fills the form.
		save("aaa001", "111111", true);
		save("bbb001", null, false);
		save("ccc001", "333333", false);
		WMLoginActivity a = openLogin();
		// The popup lists the other accounts, newest first.
		assertEquals("ccc001", a.accountEdit.getText().toString());
		View more = view(a, "wm_more_account");
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertTrue(a.accountPopup.isShowing());
		ListView list = (ListView) a.accountPopup.getContentView().findViewById(WMUtils.getResourceId(a, "listview", "id"));
		// populateItems lays out the children so getChildAt returns rows.
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		assertEquals("bbb001", rowText(a, list, 0));
		assertEquals("aaa001", rowText(a, list, 1));

		// Picking aaa001 fills its saved password and checks remember.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertFalse(a.accountPopup.isShowing());
		assertEquals("aaa001", a.accountEdit.getText().toString());
		assertEquals("111111", a.pwdEdit.getText().toString());
		assertTrue(a.rememberPwdBox.isChecked());

		// With aaa001 now in the field, the popup shows ccc001 first; deleting it also removes it
		// from the store, leaving 2 of 3.
		more.performClick();
		shadowOf(list).populateItems();
		assertEquals("ccc001", rowText(a, list, 0));
		list.getChildAt(0).findViewById(WMUtils.getResourceId(a, "wm_btn_delete", "id")).performClick();
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		assertEquals("bbb001", rowText(a, list, 0));
		assertEquals(2, sdk().getAllAccAndPwd().size());

		// bbb001 was saved with no password, so the password field is empty and remember is
		// unchecked.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("bbb001", a.accountEdit.getText().toString());
		assertEquals("", a.pwdEdit.getText().toString());
		assertFalse(a.rememberPwdBox.isChecked());
	}

	static String rowText(WMLoginActivity a, ListView list, int pos) {
		return ((TextView) list.getChildAt(pos).findViewById(WMUtils.getResourceId(a, "textView", "id"))).getText().toString();
	}

	@Test
	public void typingAnAccountClearsThePassword() {
		WMLoginActivity a = openLogin();
		a.pwdEdit.setText("123456");
		// Any change to the account text clears the password field.
		a.accountEdit.setText("demo0");
		assertEquals("", a.pwdEdit.getText().toString());
	}

	/** The game's listener for doLoginInBackgroud: records (code, message). */
	static class Results implements OnCallBackListener {
		final List<Integer> codes = new ArrayList<Integer>();

		public void callback(int what, Object obj) {
			codes.add(what);
		}
	}

	@Test
	public void backgroundLoginRegistersOrLogsIn() {
		Results results = new Results();
		// An unknown name is registered: the caller gets 100 and the listener gets a login code of
		// 0.
		sdk().doLoginInBackgroud(game, "newbie01", "123456", results);
		waitFor(() -> !results.codes.isEmpty());
		assertEquals(Integer.valueOf(100), results.codes.get(0));
		assertEquals(Integer.valueOf(0), listener.logins.get(0));
		assertEquals("newbie01", listener.loginInfos.get(0).getUserAccount());
		assertEquals("newbie01", sdk().getCurUserInfo().getAccount());
		// Back mode is off again once the background login has finished.
		assertFalse(sdk().getBackMode());

		// an existing name (register answers 10) logs in; a wrong password reaches the listener
		sdk().doLoginInBackgroud(game, "demo01", "123456", results);
		waitFor(() -> results.codes.size() == 2);
		assertEquals(Integer.valueOf(100), results.codes.get(1));
		sdk().doLoginInBackgroud(game, "demo01", "999999", results);
		waitFor(() -> results.codes.size() == 3);
		assertEquals(Integer.valueOf(22), results.codes.get(2));
		assertEquals(2, listener.logins.size());
		// A name starting with a digit fails the local check at once, so 11 is recorded without
		// any wait.
		sdk().doLoginInBackgroud(game, "1demo", "999999", results);
		assertEquals(Integer.valueOf(11), results.codes.get(3));

		// back mode is over: the login screen logs in as usual and closes
		WMLoginActivity a = openLogin();
		typeAndLogin(a, "demo01", "123456", true);
		waitFor(() -> listener.logins.size() == 3);
		assertTrue(a.isFinishing());
	}

	@Test
	public void sdkLoginWhileLoggedInTakesTheIconDownAndLogsInAgain() {
		// A logged-in user has the floating icon; the login screen hides it, and a new login shows
		// it again.
		login("demo01", "123456");
		assertTrue(FloatWindowMgr.isSmallWindowShowing());
		WMLoginActivity a = openLogin();
		assertFalse(FloatWindowMgr.isSmallWindowShowing());
		typeAndLogin(a, "demo01", "123456", true);
		waitFor(() -> listener.logins.size() == 2);
		assertEquals(Integer.valueOf(0), listener.logins.get(1));
		assertTrue(FloatWindowMgr.isSmallWindowShowing());
	}

	@Test
	public void logoutClearsTheUserAndOpensTheLoginScreenWithoutAutoLogin() {
		save("demo01", "123456", true);
		// The account is saved with its password so that an auto-login could happen.
		loginInBackground("demo01", "123456");
		assertEquals("demo01", sdk().getCurUserInfo().getAccount());

		sdk().sdkLogout();
		// Logout clears the current account.
		assertNull(sdk().getCurUserInfo().getAccount());
		// Logout starts the login screen with the autoLogin extra set to false.
		assertFalse(shadowOf(game).peekNextStartedActivity().getBooleanExtra("autoLogin", true));
		WMLoginActivity a = open(WMLoginActivity.class);
		assertEquals("demo01", a.accountEdit.getText().toString());
		// Five seconds exceed the countdown, so any auto-login dialog would have shown by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing() && ((AutoLoginDialog) d).contentText.getText().toString().contains("自动登录"));
		}
		// Logging out through the SDK does not call the listener's logout.
		assertTrue(listener.logouts.isEmpty());
	}
}
