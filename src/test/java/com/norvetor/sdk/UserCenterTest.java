/*
 * Checks the user centre, WMMainActivity, opened from the float menu after every test has
 * initialised the SDK and logged demo01 in through the login screen. Views inside tabs are found
 * by tag, fragments by their tab tag, and the centre's badges by reflection. The tests cover the
 * user tab's data and rows, logging out by switching account, tab choice when more games are off,
 * and the contact tab's links. They also cover the site tab's navigation and back-key handling,
 * and server answers that arrive after the screen is destroyed.
 */
package com.norvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvetor.veldezo.utils.WMUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the user centre's user, contact and official-site tabs, opened from the float menu. */
public class UserCenterTest extends SdkTestCase {

	@Before
	public void loggedIn() {
		// Each test starts from init code 0 and a completed login, so the centre always has a
		// current user.
		assertEquals(0, init(APP_ID));
		login("demo01", "123456");
	}

	/**
	 * Finds a view by tag under any root; the base class's text takes an Activity and looks views
	 * up by resource id.
	 */
	private static TextView text(View root, String tag) {
		return (TextView) root.findViewWithTag(tag);
	}

	private static View fragment(WMMainActivity centre, String tag) {
		// Throws a NullPointerException if no fragment has that tag yet.
		return centre.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	@Test
	public void userTabShowsTheAccountAndRefreshedBalance() {
		// The credit is set before the centre opens. The balance line is polled because its value
		// arrives only after the tab is first shown.
		server.credit("demo01", 25);
		WMMainActivity centre = FloatWindowTest.openUserCentre("wm_float_user");
		assertEquals("用户中心", text(centre, "wm_top_title"));
		View tab = fragment(centre, "user");
		assertEquals("Demo", text(tab, "wm_nick_tv").getText().toString());
		assertEquals("账号: demo01", text(tab, "wm_account_tv").getText().toString());
		waitFor(() -> "麦币: 25".equals(text(tab, "wm_amount_tv").getText().toString()));

		// The login answer has 3 unread notices in the "user_center" group: tab badge and messages row.
		TextView badge = (TextView) read(WMMainActivity.class, centre, "userMsgBadge");
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		assertEquals("3", text(tab, "newTips").getText().toString());
		// The contact tab's badge stays hidden.
		assertEquals(View.GONE, ((View) read(WMMainActivity.class, centre, "oursMsgBadge")).getVisibility());
	}

	@Test
	public void userTabRowsOpenTheirScreens() {
		WMMainActivity centre = FloatWindowTest.openUserCentre("wm_float_user");
		View tab = fragment(centre, "user");
		// Each row gives the tagged view, the activity it must start, the int extra's name and its
		// expected value. The row's tag is the assertion message, so a failure names the row.
		Object[][] rows = {
				{ "wm_charge_tv", WMPayActivity.class, "from", 1 },
				{ "wm_rl_update_pwd", WMActionActivity.class, "mode", 1 },
				{ "wm_rl_userinfo", WMActionActivity.class, "mode", 2 },
				{ "wm_rl_msg_lsit", WMActionActivity.class, "mode", 8 },
				{ "wm_rl_consume_record", WMHistoryActivity.class, "mode", 1 },
				{ "wm_rl_charge_record", WMHistoryActivity.class, "mode", 0 } };
		for (Object[] row : rows) {
			tab.findViewWithTag(row[0]).performClick();
			Intent intent = nextStarted();
			assertEquals(row[0].toString(), ((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			// A default of -1 makes a missing extra fail against every expected value (1, 2, 8 or
			// 0).
			assertEquals(row[0].toString(), row[3], intent.getIntExtra((String) row[2], -1));
		}
	}

	@Test
	public void switchAccountLogsOut() {
		WMMainActivity centre = FloatWindowTest.openUserCentre("wm_float_user");
		// Switching account should call onLogout with 0, clear the account, remove the small float
		// window, finish the centre and reopen the login screen.
		fragment(centre, "user").findViewWithTag("wm_change_btn").performClick();
		assertEquals(Integer.valueOf(0), listener.logouts.get(0));
		assertNull(sdk().getCurUserInfo().getAccount());
		assertNull(FloatWindowTest.small());
		assertTrue(centre.isFinishing());
		Intent login = nextStarted();
		assertEquals(WMLoginActivity.class.getName(), login.getComponent().getClassName());
		// A default of true makes a missing extra fail.
		assertFalse(login.getBooleanExtra("autoLogin", true));
	}

	@Test
	public void withoutMoreGamesTheTabsSkipIt() {
		// With more games off, the games tab spec is not created at all, and the centre opened
		// from the contact entry lands on the ours tab.
		sdk().setOpenMoreGame(false);
		WMMainActivity centre = FloatWindowTest.openUserCentre("wm_float_ours");
		TabHost tabs = (TabHost) centre.findViewById(android.R.id.tabhost);
		assertNull(shadowOf(tabs).getSpecByTag("game"));
		assertEquals("ours", tabs.getCurrentTabTag());
		assertEquals("联系我们", text(centre, "wm_top_title"));
	}

	@Test
	public void contactTabListsTheServiceAndOpensQqAndDialer() {
		WMMainActivity centre = FloatWindowTest.openUserCentre("wm_float_ours");
		assertEquals("联系我们", text(centre, "wm_top_title"));
		View tab = fragment(centre, "ours");
		// Tag 300001 appears only once the contact answer has been shown.
		waitFor(() -> tab.findViewWithTag("300001") != null);
		assertEquals("星河互娱 v2.1.0 版权所有", ((TextView) tab.findViewById(WMUtils.getResourceId(centre, "wm_tv_ver", "id"))).getText().toString());
		// For this server answer, the service-time row is expected to stay hidden.
		assertEquals(View.GONE, tab.findViewWithTag("服务时间").getVisibility());

		// Both numbers use this prefix: the person number adds card_type=person and the group
		// number adds card_type=group.
		String card = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=";
		tab.findViewWithTag("800002").performClick();
		assertEquals(card + "800002&card_type=person&source=qrcode", nextStarted().getDataString());
		tab.findViewWithTag("300001").performClick();
		assertEquals(card + "300001&card_type=group&source=qrcode", nextStarted().getDataString());
		tab.findViewWithTag("客服热线").performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only fills the dialer with the hotline; it places no call.
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void siteTabBrowsesHomeAndBack() {
		WMMainActivity centre = FloatWindowTest.openUserCentre("wm_float_web");
		assertEquals("游戏官网", text(centre, "wm_top_title"));
		assertEquals(View.VISIBLE, view(centre, "wm_tv_return").getVisibility());
		WebView web = (WebView) fragment(centre, "web").findViewById(WMUtils.getResourceId(centre, "wm_webview", "id"));
		String site = server.baseUrl() + "/files/site.html";
		// Waiting for this URL confirms that the tab loaded the site the server configured.
		waitFor(() -> site.equals(shadowOf(web).getLastLoadedUrl()));
		// Robolectric's WebView keeps no history of its own: each loaded page enters it here; from now on
		// loads also report to the page client (loading dialog, last visited URL).
		shadowOf(web).pushEntryToHistory(site);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();

		// A link in the page: web links stay in the WebView, tel: opens the dialer.
		WebViewClient client = shadowOf(web).getWebViewClient();
		String page = server.baseUrl() + "/files/page2.html";
		// false means the WebView loads this web link itself.
		assertFalse(client.shouldOverrideUrlLoading(web, page));
		web.loadUrl(page);
		shadowOf(web).pushEntryToHistory(page);
		// getTempUrl is polled because the page client sets it only after the load callbacks run.
		waitFor(() -> page.equals(sdk().getTempUrl()));
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());

		// The return button goes back one page, to the site.
		view(centre, "wm_tv_return").performClick();
		assertEquals(site, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(site);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With the history built above, the first two back presses go back inside the WebView. The
		// third only shows the last-page toast, and the fourth finishes the centre.
		centre.dispatchKeyEvent(back);
		centre.dispatchKeyEvent(back);
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		assertFalse(centre.isFinishing());
		centre.dispatchKeyEvent(back);
		assertEquals("已是最后一页,再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(centre.isFinishing());
		centre.dispatchKeyEvent(back);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void gamesTabIdWithoutMoreGamesOpensTheUserTab() {
		sdk().setOpenMoreGame(false);
		// Without more games, showTabId 1 falls back to the user tab.
		Intent games = new Intent(game, WMMainActivity.class).putExtra("showTabId", 1);
		WMMainActivity centre = Robolectric.buildActivity(WMMainActivity.class, games).setup().get();
		assertEquals("用户中心", text(centre, "wm_top_title"));
		assertEquals("账号: demo01", text(fragment(centre, "user"), "wm_account_tv").getText().toString());
	}

	@Test
	public void phoneLinksWithoutADialerDoNothing() {
		WMMainActivity centre = FloatWindowTest.openUserCentre("wm_float_web");
		// checkActivities(true) makes startActivity throw when no activity resolves the intent.
		// The test passes only if no tel: path below lets that exception escape.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView web = (WebView) fragment(centre, "web").findViewById(id("wm_webview"));
		// The tel: link is reported as handled even though nothing can dial.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
		((TabHost) centre.findViewById(android.R.id.tabhost)).setCurrentTabByTag("ours");
		waitFor(() -> centre.getSupportFragmentManager().findFragmentByTag("ours") != null
				&& fragment(centre, "ours").findViewWithTag("客服热线") != null);
		fragment(centre, "ours").findViewWithTag("客服热线").performClick();
		WMActionActivity findPwd = Robolectric.buildActivity(WMActionActivity.class,
				new Intent(game, WMActionActivity.class).putExtra("mode", 3)).setup().get();
		// The phone text is polled until it is filled before the call button is tapped.
		waitFor(() -> text(findPwd, "wm_phone_tv").length() > 0);
		view(findPwd, "wm_call_tv").performClick();
	}

	@Test
	public void contactAndSiteAnswersAfterTheScreenClosedAreDropped() {
		// Background work is held in a paused executor, so both screens are destroyed before any
		// request runs.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// showTabId 2 and 3 open the contact and site tabs.
		for (int tab = 2; tab <= 3; tab++) {
			Intent intent = new Intent(game, WMMainActivity.class).putExtra("showTabId", tab);
			Robolectric.buildActivity(WMMainActivity.class, intent).setup().pause().stop().destroy();
		}
		// Running the requests only now delivers their answers to destroyed screens. The test
		// passes if handling them throws nothing.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
