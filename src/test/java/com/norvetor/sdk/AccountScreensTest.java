package com.norvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.norvetor.veldezo.entity.AccoutPwdInfo;
import com.norvetor.veldezo.entity.GroupInfo;
import com.norvetor.veldezo.entity.Notice;
import com.norvetor.veldezo.utils.WMUtils;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends SdkTestCase {

	@Before
	public void initSdk() throws Exception {
		assertEquals(0, init(APP_ID));
		server.setLoginNotice("", "");
	}

	/** The user centre's way in: WMActionActivity with its mode. */
	WMActionActivity openAction(int mode) {
		Intent intent = new Intent(game, WMActionActivity.class).putExtra("mode", mode);
		return Robolectric.buildActivity(WMActionActivity.class, intent).setup().get();
	}

	static void set(WMActionActivity a, String id, String value) {
		((EditText) view(a, id)).setText(value);
	}

	@Test
	public void fastRegisterShowsTheAgreementThenLogsInAsTheNewAccount() throws Exception {
		WMLoginActivity login = openLogin();
		view(login, "wm_btn_fast_register").performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(0, intent.getIntExtra("mode", -1));
		WMActionActivity a = Robolectric.buildActivity(WMActionActivity.class, intent).setup().get();
		String account = a.accountEd.getText().toString();
		String pwd = a.pwdEd.getText().toString();
		assertTrue(account.matches("wm[0-9]{8}"));
		assertTrue(pwd.matches("[0-9]{6}"));

		WebView web = (WebView) view(a, "wm_webview");
		assertEquals("file:///android_asset/html/agreement.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream in = a.getAssets().open("html/agreement.html")) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("用户注册协议"));
		}
		view(a, "wm_protocol_tv").performClick();
		assertEquals(1, a.viewFlipper.getDisplayedChild());
		assertEquals("用户注册协议", a.titleTv.getText().toString());
		view(a, "wm_tv_return").performClick();
		assertEquals(0, a.viewFlipper.getDisplayedChild());

		view(a, "wm_btn_submit").performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AutoLoginDialog
				&& ((AutoLoginDialog) ShadowDialog.getLatestDialog()).contentText.getText().toString().startsWith("注册成功"));
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(WMUtils.getResourceId(a, "wm_dialog_btn0", "id")).performClick();
		waitFor(() -> !listener.logins.isEmpty());
		assertEquals(Integer.valueOf(0), listener.logins.get(0));
		assertEquals(account, listener.loginInfos.get(0).getUserAccount());
		assertTrue(a.isFinishing());
		assertTrue(login.isFinishing());
		List<?> saved = sdk().getAllAccAndPwd();
		assertEquals(pwd, ((AccoutPwdInfo) saved.get(saved.size() - 1)).getPwd());
	}

	@Test
	public void registerRefusesATakenNameAndAnUntickedAgreement() {
		WMActionActivity a = openAction(0);
		a.agreeCb.setChecked(false);
		view(a, "wm_btn_submit").performClick();
		assertEquals("请先阅读协议并勾选", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastParams("/action/user/register"));

		a.agreeCb.setChecked(true);
		set(a, "wm_account_ed", "demo01");
		set(a, "wm_pwd_ed", "123456");
		view(a, "wm_btn_submit").performClick();
		waitFor(() -> "用户名已被使用!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertTrue(listener.logins.isEmpty());
	}

	@Test
	public void findPasswordOpensTheQqCardAndTheDialer() {
		WMLoginActivity login = openLogin();
		view(login, "wm_find_pwd_tv").performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(3, intent.getIntExtra("mode", -1));
		WMActionActivity a = Robolectric.buildActivity(WMActionActivity.class, intent).setup().get();
		waitFor(() -> text(a, "wm_qq_tv").equals("800002"));
		assertEquals("400-000-0000", text(a, "wm_phone_tv"));

		view(a, "wm_copy_tv").performClick();
		Intent qq = shadowOf(a).getNextStartedActivity();
		assertTrue(qq.getDataString().startsWith("mqqapi://card/show_pslcard?"));
		assertTrue(qq.getDataString().contains("uin=800002&"));
		view(a, "wm_call_tv").performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
	}

	@Test
	public void changePasswordSavesTheNewOneForTheNextAutoLogin() {
		loginInBackground("chpwd01", "123456");
		WMActionActivity first = openAction(1);
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(first.isFinishing());
		WMActionActivity a = openAction(1);
		assertEquals("当前帐号:  chpwd01", text(a, "wm_cur_account"));
		view(a, "wm_find_pwd_tv").performClick();
		assertEquals(1, a.viewFlipper.getDisplayedChild());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, ((ViewFlipper) view(a, "wm_viewflipper")).getDisplayedChild());
		assertFalse(a.isFinishing());

		set(a, "wm_cur_pwd", "123456");
		set(a, "wm_new_pwd", "654321");
		set(a, "wm_new_pwd_again", "654322");
		view(a, "wm_btn_submit").performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		set(a, "wm_cur_pwd", "000000");
		set(a, "wm_new_pwd_again", "654321");
		view(a, "wm_btn_submit").performClick();
		waitFor(() -> "密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		set(a, "wm_cur_pwd", "123456");
		view(a, "wm_btn_submit").performClick();
		waitFor(a::isFinishing);
		assertEquals("654321", sdk().getCurUserInfo().getPassword());

		// the next sdkLogin auto-logs in with the new password
		openLogin();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> listener.logins.size() == 2);
		assertEquals(Integer.valueOf(0), listener.logins.get(1));
		assertEquals("654321", server.lastParams("/action/user/login").get("password"));
	}

	@Test
	public void profileIsLoadedThenSaved() {
		loginInBackground("demo01", "123456");
		WMActionActivity a = openAction(2);
		assertEquals("demo01", text(a, "wm_account"));
		waitFor(() -> text(a, "wm_nick").equals("Demo"));

		set(a, "wm_qq", "12a");
		view(a, "wm_btn_submit").performClick();
		waitFor(() -> "QQ格式错误!".equals(ShadowToast.getTextOfLatestToast()));
		set(a, "wm_nick", "Hero");
		set(a, "wm_phone", "13800000000");
		set(a, "wm_qq", "123456");
		set(a, "wm_email", "hero@example.com");
		view(a, "wm_btn_submit").performClick();
		waitFor(a::isFinishing);
		assertEquals("Hero", sdk().getCurUserInfo().getNick());
		assertEquals("13800000000", sdk().getCurUserInfo().getPhone());

		WMActionActivity again = openAction(2);
		waitFor(() -> text(again, "wm_email").equals("hero@example.com"));
		assertEquals("Hero", text(again, "wm_nick"));
		assertEquals("123456", text(again, "wm_qq"));
		assertEquals("13800000000", text(again, "wm_phone"));
	}

	@Test
	public void messagesListLoadMoreAndDetail() {
		for (int i = 4; i <= 25; i++) {
			server.addNotice("Notice " + i, "<p>Detail " + i + "</p>");
		}
		login("demo01", "123456");
		assertEquals(0, sdk().getMsgTipByKey(GroupInfo.userCenterName).getCount());
		WMActionActivity a = openAction(8);
		MessageListAdapter adapter = a.msgAdapter;
		waitFor(() -> adapter.getCount() == 21);
		assertEquals("Notice 25", ((Notice) adapter.getItem(0)).noticeTitle);
		assertEquals(-1, ((Notice) adapter.getItem(20)).noticeId);
		assertEquals(1, sdk().getMsgTipByKey(GroupInfo.userCenterName).getCount());

		ListView list = (ListView) view(a, "msg_list");
		adapter.getView(20, null, list).findViewById(WMUtils.getResourceId(a, "add_more", "id")).performClick();
		waitFor(() -> adapter.getCount() == 25);
		assertEquals("Notice 6", ((Notice) adapter.getItem(19)).noticeTitle);
		assertEquals("Notice 5", ((Notice) adapter.getItem(20)).noticeTitle);
		assertEquals("Server maintenance", ((Notice) adapter.getItem(24)).noticeTitle);

		Notice tapped = (Notice) adapter.getItem(1);
		assertFalse(tapped.read);
		list.performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(WMPushMsgActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Notice 24", detail.getStringExtra(WMPushMsgActivity.EXTRA_TITLE));
		assertEquals("<p>Detail 24</p>", detail.getStringExtra(WMPushMsgActivity.EXTRA_CONTENT));
		assertEquals(25, adapter.getCount());
		assertTrue(((Notice) adapter.getItem(1)).read);
		assertFalse(((Notice) adapter.getItem(0)).read);
	}
}
