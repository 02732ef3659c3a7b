/*
 * Drives the user centre's charge and consume history screens end to end. Before each test an
 * account is set up and logged in. Orders or spending are then created by sending requests encoded
 * the way the SDK encodes them. The history screen is opened by tapping a row in the user centre,
 * and its rows are read back from the list adapter for trade number, amount, pay type and state
 * colour.
 */
package com.norvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends SdkTestCase {

	@Before
	public void loggedIn() {
		// init must answer 0 before the login. PayTest.ACCOUNT is the same user that the server
		// helpers credit and order for.
		assertEquals(0, init(APP_ID));
		login(PayTest.ACCOUNT, "123456");
	}

	/** A request to the server stand-in as the SDK sends it. */
	private void request(String path, String query) throws Exception {
		// The query is turned into UTF-8 bytes, Base64 encoded, then URL encoded into a single p
		// parameter, so characters such as '+', '/' and '=' in the Base64 text reach the server
		// percent-escaped.
		fetch(path + "?p=" + URLEncoder.encode(Base64.getEncoder().encodeToString(query.getBytes(StandardCharsets.UTF_8)), "utf-8"));
	}

	private String unionPayOrder(int money) throws Exception {
		// The request's answer is not read. The new order id is taken from the server afterwards,
		// and the order stays unpaid until a test marks it otherwise.
		request("/action/user/unionpayOrder", "app_id=" + APP_ID + "&money=" + money + "&user_name=" + PayTest.ACCOUNT);
		return server.lastOrderId();
	}

	/** The user centre's user tab, and the history row with the given tag tapped. */
	private WMHistoryActivity openFromUserCentre(String rowTag) {
		WMMainActivity centre = Robolectric.buildActivity(WMMainActivity.class).setup().get();
		// Runs the centre's posted main-thread work so its views exist before the row is looked up
		// by tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The tap starts the history activity, and open then builds the activity that was started.
		centre.getWindow().getDecorView().findViewWithTag(rowTag).performClick();
		WMHistoryActivity history = open(WMHistoryActivity.class);
		ListView list = list(history);
		// Waits for either rows or the visible empty-state view, so the same helper serves tests
		// that have records and tests that have none.
		waitFor(() -> list.getAdapter().getCount() > 0 || view(history, "wm_loading_null").getVisibility() == View.VISIBLE);
		return history;
	}

	private static ListView list(WMHistoryActivity a) {
		return (ListView) view(a, "wm_listview");
	}

	private static View row(WMHistoryActivity a, int i) {
		ListView list = list(a);
		// Builds a fresh row from the adapter for position i instead of reading a laid-out child,
		// so it works before the list has been measured.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, String tag) {
		return ((TextView) row.findViewWithTag(tag)).getText().toString();
	}

	private static int color(View row, String tag) {
		return ((TextView) row.findViewWithTag(tag)).getCurrentTextColor();
	}

	private static int color(Context c, String name) {
		// Resolves a colour resource by its name at run time, so a row's text colour can be
		// compared with a named palette entry.
		return c.getResources().getColor(c.getResources().getIdentifier(name, "color", c.getPackageName()));
	}

	private static void assertCopied(View row, String copyTag, String tradeNo) {
		// The copy view must put exactly the given trade number on the clipboard and show a long
		// toast.
		row.findViewWithTag(copyTag).performClick();
		ClipboardManager clipboard = (ClipboardManager) row.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(tradeNo, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void chargeHistoryListsOrdersWithTheirStateAndCopiesATradeNumber() throws Exception {
		// The orders are created in this order and listed newest first, so row 0 is pending (30),
		// row 1 is failed and row 2 is paid, matching ids and colors below.
		String paid = unionPayOrder(10);
		String failed = unionPayOrder(20);
		String pending = unionPayOrder(30);
		server.markOrderPaid(paid);
		server.failOrder(failed);
		WMHistoryActivity history = openFromUserCentre("wm_rl_charge_record");
		// Mode 0 is the charge list opened from the charge-record row; the consume row gives mode
		// 1.
		assertEquals(0, history.mode);
		assertEquals("共有3条记录", text(history, "wm_tv_num_charge"));
		assertEquals(View.GONE, view(history, "wm_ll_consume").getVisibility());
		assertEquals(3, list(history).getAdapter().getCount());
		String[] ids = { pending, failed, paid };
		String[] colors = { "wm_org", "wm_red", "wm_green" };
		for (int i = 0; i < 3; i++) {
			View row = row(history, i);
			assertEquals(ids[i], text(row, "tv_charge_tradeno"));
			assertEquals("银联支付", text(row, "tv_charge_type"));
			assertEquals(color(history, colors[i]), color(row, "tv_charge_state"));
		}
		// Row 0 is the pending order of 30, shown as its amount followed by the currency suffix.
		assertEquals("30麦币", text(row(history, 0), "tv_charge_money"));
		assertCopied(row(history, 1), "tv_charge_copy", failed);

		// The return view finishes the screen.
		view(history, "wm_tv_return").performClick();
		assertTrue(history.isFinishing());
	}

	@Test
	public void consumeHistoryListsTheSpending() throws Exception {
		// The credit of 50 lets the spend of 20 succeed, so exactly one consume record exists.
		server.credit(PayTest.ACCOUNT, 50);
		request("/action/user/consumeMiBi", "user_name=" + PayTest.ACCOUNT + "&app_id=" + APP_ID + "&money=20&product_name=Gold");
		WMHistoryActivity history = openFromUserCentre("wm_rl_consume_record");
		assertEquals(1, history.mode);
		assertEquals("共有1条记录", text(history, "wm_tv_num_consume"));
		View row = row(history, 0);
		assertEquals("20麦币", text(row, "tv_consume_maibi"));
		// The row names the game, not the product_name sent with the spend.
		assertEquals("Demo Game", text(row, "tv_consume_game"));
		// The consume request's answer is not kept, so the expected trade number is read from the
		// row itself.
		assertCopied(row, "tv_consume_copy", text(row, "tv_consume_tradeno"));
	}

	@Test
	public void emptyHistoryReloadsWhenTapped() throws Exception {
		WMHistoryActivity history = openFromUserCentre("wm_rl_charge_record");
		assertEquals("共有0条记录", text(history, "wm_tv_num_charge"));
		assertEquals(0, list(history).getAdapter().getCount());
		// The order is made after the screen has loaded, so it only shows once the screen reloads.
		String order = unionPayOrder(10);
		// Tapping the empty-state view fetches the list again.
		view(history, "wm_loading_null").performClick();
		waitFor(() -> list(history).getAdapter().getCount() == 1);
		assertEquals(order, text(row(history, 0), "tv_charge_tradeno"));
		assertEquals("共有1条记录", text(history, "wm_tv_num_charge"));
	}
}
