/*
 * Covers in-game payment. sdkPay opens a balance dialog whose mode depends on whether the balance
 * covers the price. Paying from the balance spends it on the server, while topping up opens the
 * pay screen with the server's pay methods and a panel for each method. UnionPay goes through a
 * plugin activity whose result is handed back by hand. Alipay, WeChat and phone cards are checked
 * by the requests they send and the codes the listener gets. The plugin's paid flag is reset after
 * each test so one test's answer does not reach the next.
 */
package com.norvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvetor.veldezo.entity.AuthInfo;
import com.norvetor.veldezo.utils.SdkConfig;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;
import com.veldezo.entity.SDKPaymentInfo;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestCase {
	/**
	 * HistoryTest uses this account too.
	 */
	static final String ACCOUNT = "demo01";

	@Before
	public void initSdk() {
		assertEquals(0, init(APP_ID));
	}

	@After
	public void unpaidAgain() {
		// answerPaid is set on the PayActivity class, so it must go back to unpaid after every
		// test.
		PayActivity.answerPaid(false);
	}

	private void sdkPay(int money) {
		SDKPaymentInfo info = new SDKPaymentInfo();
		// money counts hundredths of a yuan, where one yuan buys one maibi. For example, 2000
		// costs 20 maibi.
		info.setMoney(money);
		info.setProductName("Gold");
		info.setExtStr("order-7");
		info.setRate(10);
		info.setGameGold("gold");
		sdk().sdkPay(info);
	}

	private WMDialogActivity balanceDialog(int balance, int money) {
		// The balance is credited before login so that the dialog sees it.
		server.credit(ACCOUNT, balance);
		login(ACCOUNT, "123456");
		sdkPay(money);
		return open(WMDialogActivity.class);
	}

	@Test
	public void payFromBalanceSpendsItOnTheServer() {
		// A balance of 30 covers a price of 20, so the dialog opens in mode 1 (pay from balance).
		// The spend leaves 30 - 20 = 10, both on the server and in the local user info.
		WMDialogActivity dialog = balanceDialog(30, 2000);
		assertEquals(1, dialog.mode);
		view(dialog, "wm_dialog_btn0").performClick();
		waitFor(() -> !listener.pays.isEmpty());
		assertEquals(Integer.valueOf(0), listener.pays.get(0));
		assertEquals(10, server.miBi(ACCOUNT));
		assertEquals(10, sdk().getCurUserInfo().getMaizi());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void refusedSpendGives950() {
		WMDialogActivity dialog = balanceDialog(30, 2000);
		// After the dialog opens, the balance drops to 5, which is below 20, so the server refuses
		// the spend: the code is 950 and 5 is left.
		server.credit(ACCOUNT, -25);
		view(dialog, "wm_dialog_btn0").performClick();
		waitFor(() -> !listener.pays.isEmpty());
		assertEquals(Integer.valueOf(950), listener.pays.get(0));
		assertEquals(5, server.miBi(ACCOUNT));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void negativePriceIsRefusedAndCreditsNothing() {
		// The server refuses a negative price, and the balance stays at 0.
		WMDialogActivity dialog = balanceDialog(0, -2000);
		view(dialog, "wm_dialog_btn0").performClick();
		waitFor(() -> !listener.pays.isEmpty());
		assertEquals(Integer.valueOf(950), listener.pays.get(0));
		assertEquals(0, server.miBi(ACCOUNT));
	}

	@Test
	public void cancelGives949() {
		WMDialogActivity dialog = balanceDialog(30, 2000);
		// Cancel reports 949 at once and spends nothing.
		view(dialog, "wm_dialog_btn1").performClick();
		assertEquals(Integer.valueOf(949), listener.pays.get(0));
		assertTrue(dialog.isFinishing());
		assertEquals(30, server.miBi(ACCOUNT));
	}

	@Test
	public void tooLittleOffersTopUpAndWholeYuanDecideTheMode() {
		// A balance of 19 is below 20, so the dialog opens in mode 0, whose button opens the pay
		// screen with from 0.
		WMDialogActivity dialog = balanceDialog(19, 2000);
		assertEquals(0, dialog.mode);
		view(dialog, "wm_dialog_btn0").performClick();
		WMPayActivity pay = open(WMPayActivity.class);
		assertEquals(0, pay.from);
		assertTrue(dialog.isFinishing());

		// 19.99 yuan costs 19 maibi, as the pay screen, the poll and the server count it
		sdkPay(1999);
		dialog = open(WMDialogActivity.class);
		assertEquals(1, dialog.mode);
		view(dialog, "wm_dialog_btn0").performClick();
		waitFor(() -> !listener.pays.isEmpty());
		assertEquals(Integer.valueOf(0), listener.pays.get(0));
		assertEquals(0, server.miBi(ACCOUNT));
	}

	/** The top-up screen as the balance dialog opens it, once its pay methods have arrived. */
	private WMPayActivity payScreen(int balance, int money) {
		WMDialogActivity dialog = balanceDialog(balance, money);
		view(dialog, "wm_dialog_btn0").performClick();
		WMPayActivity pay = open(WMPayActivity.class);
		// Pay methods load in the background.
		waitFor(() -> pay.payMethodAdapter.getCount() > 0);
		return pay;
	}

	private void choose(WMPayActivity pay, int payType) {
		GridView grid = (GridView) view(pay, "wm_gridView");
		for (int i = 0; i < grid.getCount(); i++) {
			// An item's AuthInfo level holds its pay type, and the clicked view is built fresh
			// from the adapter.
			if (((AuthInfo) grid.getItemAtPosition(i)).getLevel() == payType) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		throw new AssertionError("no pay type " + payType);
	}

	@Test
	public void payScreenShowsTheServersMethodsAndEachPanel() {
		// With a balance of 3 and a price of 20, 17 is needed and prefilled. Pay type 1 is
		// selected by default and shows panel action0.
		WMPayActivity pay = payScreen(3, 2000);
		assertEquals(6, pay.payMethodAdapter.getCount());
		assertEquals("3麦币", text(pay, "wm_tv_had_money"));
		assertEquals("17麦币", text(pay, "wm_tv_need_money"));
		assertEquals("17", text(pay, "wm_ed_money"));
		assertEquals("1元=1麦币", text(pay, "wm_tv_notice"));
		assertEquals(1, pay.selectedPayType);
		assertEquals(View.VISIBLE, view(pay, "wm_pay_action0").getVisibility());
		assertEquals(View.GONE, view(pay, "wm_pay_action1").getVisibility());

		View amounts = view(pay, "wm_pay_action1");
		// Type 3 shows the face-value panel, where 200 is struck out. "ll10" is the clickable cell
		// and "10元" is its label.
		choose(pay, 3);
		assertEquals(View.VISIBLE, amounts.getVisibility());
		assertStruck(amounts, "200");
		amounts.findViewWithTag("ll10").performClick();
		assertEquals(10f, pay.selectedAmount, 0);
		assertTrue(amounts.findViewWithTag("10元").isSelected());

		// Telecom lacks 10: the face value picked for Mobile is not carried over
		choose(pay, 4);
		assertEquals(0f, pay.selectedAmount, 0);
		assertStruck(amounts, "10", "200", "300", "500");
		assertFalse(amounts.findViewWithTag("10元").isSelected());
		choose(pay, 5);
		assertStruck(amounts, "10");

		// Type 2 shows panel action0 again, and a quick-amount tap writes 100 into the amount
		// field.
		choose(pay, 2);
		assertEquals(View.VISIBLE, view(pay, "wm_pay_action0").getVisibility());
		view(pay, "wm_pay_action0").findViewWithTag("100").performClick();
		assertEquals("100", text(pay, "wm_ed_money"));
	}

	/** Exactly the given face values are struck out and cannot be picked. */
	private static void assertStruck(View amounts, String... values) {
		// For each of the eight face values, the strike-through flag must match the given list and
		// clickability must be its opposite. v names the value in any failure.
		java.util.List<String> lacking = java.util.Arrays.asList(values);
		for (String v : new String[] { "10", "20", "30", "50", "100", "200", "300", "500" }) {
			boolean struck = (((TextView) amounts.findViewWithTag("rmb" + v)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
			assertEquals(v, lacking.contains(v), struck);
			assertEquals(v, !lacking.contains(v), amounts.findViewWithTag("ll" + v).isClickable());
		}
	}

	private void tapPay(WMPayActivity pay) {
		view(pay, "wm_btn_pay").performClick();
	}

	/** UnionPay: the order from the server opens the plugin stand-in, which is then paid, failed or backed out of. */
	private Activity unionPayPlugin(WMPayActivity pay) {
		// Type 1 is UnionPay.
		choose(pay, 1);
		tapPay(pay);
		// started activities (for a result or not) share one record, newest last
		waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null && PayActivity.class.getName()
				.equals(shadowOf(pay).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		// getNext removes the record, so the next call waits for a new start instead of finding
		// this one.
		Intent plugin = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertTrue(plugin.getStringExtra("tn").startsWith("TN"));
		// The plugin is built from the very intent the pay screen sent.
		return Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
	}

	private static void tapPluginButton(Activity plugin) {
		((ViewGroup) plugin.findViewById(android.R.id.content)).getChildAt(0).performClick();
	}

	private static void returnFrom(Activity plugin, WMPayActivity pay) {
		assertTrue(plugin.isFinishing());
		Intent result = shadowOf(plugin).getResultIntent();
		// Hands the plugin's result code and intent to the pay screen as the result of its
		// activity request.
		shadowOf(pay).receiveResult(new Intent(pay, PayActivity.class), shadowOf(plugin).getResultCode(), result);
	}

	@Test
	public void unionPayFailsOrIsCancelledUnpaid() {
		WMPayActivity pay = payScreen(3, 2000);
		Activity plugin = unionPayPlugin(pay);
		// An unpaid plugin tap gives 991, backing out gives 990, and the balance stays at 3.
		tapPluginButton(plugin);
		returnFrom(plugin, pay);
		assertEquals(Integer.valueOf(991), listener.pays.get(0));

		plugin = unionPayPlugin(pay);
		plugin.onBackPressed();
		returnFrom(plugin, pay);
		assertEquals(Integer.valueOf(990), listener.pays.get(1));
		assertEquals(3, server.miBi(ACCOUNT));
	}

	@Test
	public void paidOrderFoundByThePollUpdatesTheBalanceAndReturnsToTheDialog() {
		WMPayActivity pay = payScreen(3, 2000);
		PayActivity.answerPaid(true);
		Activity plugin = unionPayPlugin(pay);
		String orderId = server.lastOrderId();
		// The order is paid on the server before the plugin returns, so the poll finds it: 3 + 17
		// = 20.
		server.markOrderPaid(orderId);
		tapPluginButton(plugin);
		returnFrom(plugin, pay);
		waitFor(pay::isFinishing);
		assertEquals(20, server.miBi(ACCOUNT));
		assertEquals(20, sdk().getCurUserInfo().getMaizi());
		waitFor(() -> server.lastParams("/action/user/unionpayResult") != null);
		assertEquals(orderId, server.lastParams("/action/user/unionpayResult").get("order_id"));
		WMDialogActivity dialog = open(WMDialogActivity.class);
		// A balance of 20 now covers the price, so the dialog reopens in mode 1 without any pay
		// code yet.
		assertEquals(1, dialog.mode);
		assertTrue(listener.pays.isEmpty());
	}

	@Test
	public void alipayAnswersUnpaid992() {
		WMPayActivity pay = payScreen(3, 2000);
		choose(pay, 2);
		tapPay(pay);
		waitFor(() -> !listener.pays.isEmpty());
		assertEquals(Integer.valueOf(992), listener.pays.get(0));
		// The needed 17 is sent as total_fee in exactly this form, and 992 reports the order as
		// unpaid.
		assertEquals(",17.0,", server.lastParams("/action/user/alipayOrder").get("total_fee"));
		assertEquals(3, server.miBi(ACCOUNT));
	}

	@Test
	public void weChatSendsTheOrderAndGetsNoAnswer() {
		// Clears the recorded request so that the wait only sees this test's request.
		WXAPIFactory.lastReq = null;
		WMPayActivity pay = payScreen(3, 2000);
		choose(pay, 6);
		tapPay(pay);
		waitFor(() -> WXAPIFactory.lastReq != null);
		PayReq req = (PayReq) WXAPIFactory.lastReq;
		assertEquals("wx0000000000000000", req.appId);
		assertTrue(req.prepayId.startsWith("wx"));
		// Thirty idle seconds with no WeChat answer leave no code, and the screen stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(listener.pays.isEmpty());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void phoneCardOrderStaysPendingAndGives984AfterTheRetries() {
		WMPayActivity pay = payScreen(3, 2000);
		// Type 3 with a 14-digit serial, a 14-digit password and a face value of 50.
		choose(pay, 3);
		((EditText) view(pay, "wm_pcard_serialnumber_ed")).setText("12345678901234");
		((EditText) view(pay, "wm_pcard_pwd_ed")).setText("98765432109876");
		view(pay, "wm_pay_action1").findViewWithTag("ll50").performClick();
		tapPay(pay);
		// Each pass idles the main looper for one second of looper time and sleeps 20 ms of real
		// time, so background retries can progress. The loop gives up after 20 s of real time.
		long end = System.currentTimeMillis() + 20000;
		while (listener.pays.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			sleep(20);
		}
		// 984 comes after the retries. The card reached the gateway, the order was polled by its
		// id, and nothing was credited.
		assertEquals(Integer.valueOf(984), listener.pays.get(0));
		String orderId = server.lastOrderId();
		assertEquals("12345678901234", server.lastParams("/action/gateway/card").get("pa8_cardNo"));
		assertEquals(orderId, server.lastParams("/action/user/findRecharge").get("orderId"));
		assertEquals(3, server.miBi(ACCOUNT));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pay.queryDialog.isShowing());
	}

	@Test
	public void cardChecksRefuseBeforeAnyRequest() {
		WMPayActivity pay = payScreen(3, 2000);
		// With type 4 and no face value chosen, the amount check fails first.
		choose(pay, 4);
		EditText serial = (EditText) view(pay, "wm_pcard_serialnumber_ed");
		EditText password = (EditText) view(pay, "wm_pcard_pwd_ed");
		serial.setText("12345678901234");
		password.setText("98765432109876");
		tapPay(pay);
		assertEquals("请填写或者选择您需要充值的金额!", ShadowToast.getTextOfLatestToast());
		// 20 is available for type 4, so the serial is checked next: 5 characters fail, and so
		// does a serial with letters.
		view(pay, "wm_pay_action1").findViewWithTag("ll20").performClick();
		serial.setText("12345");
		tapPay(pay);
		assertEquals("充值卡序列号不正确，请重新输入!", ShadowToast.getTextOfLatestToast());
		serial.setText("1234567890abc");
		tapPay(pay);
		assertEquals("充值卡序列号不正确，请重新输入!", ShadowToast.getTextOfLatestToast());
		serial.setText("12345678901234");
		password.setText("123456789");
		tapPay(pay);
		assertEquals("充值卡密码不正确，请重新输入!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// Every refusal happened before any card order request was sent.
		assertNull(server.lastParams("/action/user/cardOrder"));
		assertTrue(listener.pays.isEmpty());
	}

	@Test
	public void otherPaymentGives666AndCloseGivesNothing() {
		WMPayActivity pay = payScreen(3, 2000);
		// Other payment reports 666 and closes the screen.
		view(pay, "wm_pay_other").performClick();
		assertEquals(Integer.valueOf(666), listener.pays.get(0));
		assertTrue(pay.isFinishing());

		sdkPay(2000);
		WMDialogActivity dialog = open(WMDialogActivity.class);
		view(dialog, "wm_dialog_btn0").performClick();
		WMPayActivity again = open(WMPayActivity.class);
		// Closing the screen reports nothing, so there is still just one code.
		view(again, "wm_tv_close").performClick();
		assertTrue(again.isFinishing());
		assertEquals(1, listener.pays.size());
	}

	@Test
	public void walletTopUpFromTheUserCentre() {
		login(ACCOUNT, "123456");
		WMMainActivity centre = Robolectric.buildActivity(WMMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		centre.getWindow().getDecorView().findViewWithTag("wm_charge_tv").performClick();
		WMPayActivity pay = open(WMPayActivity.class);
		waitFor(() -> pay.payMethodAdapter.getCount() > 0);
		// From the user centre, from is 1: a wallet top-up with the account shown, 500 prefilled
		// and no needed-amount row.
		assertEquals(1, pay.from);
		assertEquals("哇麦钱包", text(pay, "wm_tv_pay_where"));
		assertEquals(ACCOUNT, text(pay, "wm_tv_pay_account"));
		assertEquals("500", text(pay, "wm_ed_money"));
		assertEquals(View.GONE, view(pay, "wm_ll_need_money").getVisibility());
		assertEquals("客服QQ：800002", text(pay, "wm_tv_qq"));
	}

	/**
	 * Turns an interrupt into an AssertionError so that callers need no throws clause.
	 */
	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void cardOrderAnswerWithoutSignGives985AndSubmitsNothing() {
		WMPayActivity pay = payScreen(3, 2000);
		choose(pay, 3);
		((EditText) view(pay, "wm_pcard_serialnumber_ed")).setText("12345678901234");
		((EditText) view(pay, "wm_pcard_pwd_ed")).setText("98765432109876");
		view(pay, "wm_pay_action1").findViewWithTag("ll50").performClick();
		// submitPayRequest is called directly without an order request, so payDialog is assigned
		// first.
		pay.payDialog = new AutoLoginDialog(pay, 0, null);
		// the card order answer as PayOrderTask hands it on, here a refusal that carries no sign
		pay.submitPayRequest("{\"status\":101}");
		waitFor(() -> !listener.pays.isEmpty());
		// The extra wait lets any late second callback arrive, so the list must hold exactly 985,
		// and the card gateway is never called.
		sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(985), listener.pays);
		assertNull(server.lastParams("/action/gateway/card"));
	}

	@Test
	public void payScreenOutlivesAFailedContactRequest() {
		WMDialogActivity dialog = balanceDialog(3, 2000);
		// no customer-service data cached once the login screen's request is done
		waitFor(() -> sdk().getQQs() != null);
		game.getSharedPreferences("TwConfig", 0).edit().remove("QQs").commit();
		view(dialog, "wm_dialog_btn0").performClick();
		// The activity is only created, from the intent the dialog started.
		WMPayActivity pay = Robolectric.buildActivity(WMPayActivity.class, nextStarted()).create().get();
		while (server.lastParams("/action/user/findPayMethodsNew") == null) {
			sleep(10);
		}
		sleep(300);
		// the network drops once the balance has come: the contact request that follows fails
		SdkConfig.sdkHost = SdkConfig.testHost = "http://127.0.0.1:1";
		waitFor(() -> pay.payMethodAdapter.getCount() > 0);
		sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The screen still shows 20 - 3 = 17 needed after that failure.
		assertEquals("17麦币", text(pay, "wm_tv_need_money"));
	}
}
