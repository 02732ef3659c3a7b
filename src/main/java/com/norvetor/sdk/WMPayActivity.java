/*
 * Runs the recharge screen. It loads the user's balance and the open payment methods, lets the
 * user pick a method and an amount, builds an order string for that method and hands it to
 * PayOrderTask, then starts a result query or reports a status code. `from` chooses between a
 * game-initiated payment, where the amount comes from the manager's SDKPaymentInfo and results go
 * to the SDK listener, and a user top-up with a fixed product and no listener. Server replies come
 * back through callback, startAlipay, handleWxPayOrder, handleUnionPayOrder and onSignVerified,
 * which share orderId, payDialog, the card fields and expectedSign/resultCode as mutable state.
 * WeChat results are picked up in onResume through a manager flag, and UnionPay results in
 * onActivityResult.
 */
package com.norvetor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldezo.entity.SDKPaymentInfo;
import com.veldezo.listener.OnSDKListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.norvetor.veldezo.config.AppConfig;
import com.norvetor.veldezo.http.bean.PayConfig;
import com.norvetor.veldezo.entity.AuthInfo;
import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.init.PayOrderTask;
import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMOrientation;
import com.norvetor.veldezo.utils.WMStatusCode;
import com.norvetor.veldezo.utils.WMUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the amount and denomination views, and it is passed as
 * the callback listener to each RequestTask it starts.
 */
public class WMPayActivity extends Activity implements OnClickListener,
		OnCallBackListener {
	/**
	 * onCreate treats a missing "from" extra as 1.
	 */
	int from;// 0、游戏发起支付；1、用户主动充值
	/**
	 * Null for user top-ups, which makes notifyPayResult a no-op.
	 */
	private OnSDKListener sdkListener;
	/**
	 * Created only in startCardPay; submitPayRequest shows it and onSignVerified dismisses it.
	 */
	AutoLoginDialog payDialog;
	AutoLoginDialog queryDialog;
	LoginInfo userInfo;
	SDKPaymentInfo paymentInfo;
	EditText moneyEdit;
	LinearLayout cardPayLayout;
	LinearLayout amountLayout;
	GridView payGrid;
	PayTypeAdapter payMethodAdapter;
	/**
	 * Holds the latest RequestTask: first the balance request from onCreate, then possibly the
	 * customer-service request started in callback.
	 */
	private RequestTask orderQueryTask;
	/**
	 * A new Timer is created each time the pay button is disabled, because a cancelled
	 * java.util.Timer cannot schedule again; it is cancelled when the button is re-enabled and in
	 * onDestroy.
	 */
	private Timer timer;
	private TimerTask timerTask;

	private TextView titleText;
	private TextView closeView;
	// 公告显示
	private TextView noticeText;
	private boolean noteOpen = false;
	private String noteContent;
	// 商品信息显示
	private LinearLayout orderTitleLayout;
	private TextView gameOrderText;
	private LinearLayout needMoneyLayout;
	private TextView payWhereText;
	private TextView payAccountText;
	private TextView needMoneyText;
	// 支付方式选择列表
	private List payMethods = new ArrayList();
	private TextView hadMoneyText;
	// 充值卡支付参数
	private LinearLayout option10Layout;
	private LinearLayout option20Layout;
	private LinearLayout option30Layout;
	private LinearLayout option50Layout;
	private LinearLayout option100Layout;
	private LinearLayout option200Layout;
	private LinearLayout option300Layout;
	private LinearLayout option500Layout;

	private TextView rmb10Text;
	private TextView rmb20Text;
	private TextView rmb30Text;
	private TextView rmb50Text;
	private TextView rmb100Text;
	private TextView rmb200Text;
	private TextView rmb300Text;
	private TextView rmb500Text;

	private EditText cardSerialEdit;
	private EditText cardPwdEdit;
	private Button payButton;

	// 充值卡用户选择的充值金额
	float selectedAmount = 0;
	private TextView qqText;
	private TextView phoneText;
	private TextView serviceTimeText;
	private TextView otherPayText;
	private String qqs;
	private String contactPhone;
	private String serviceTime;
	// 微信支付服务
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	Handler payStatusHandler = new PayStatusHandler(this);
	Handler alipayResultHandler = new AlipayResultHandler(this);
	// 充值卡支付
	String cardSerial = null;
	/**
	 * cardSerial, cardPwd, cardAmount and cardType are filled by startCardPay and used only inside
	 * the card order string.
	 */
	String cardPwd = null;
	String cardAmount = null;
	String cardType = null;
	/**
	 * Overwritten by each payment path (card, Alipay, WeChat reply, UnionPay reply);
	 * onActivityResult sends whatever value it holds when the result arrives.
	 */
	String orderId;
	long orderTime;
	float price;
	Handler payOrderHandler = new PayOrderHandler(this);
	/**
	 * expectedSign and resultCode are read by onSignVerified and must be set before it runs; a
	 * null resultCode there would throw.
	 */
	String expectedSign;
	String resultCode;
	/**
	 * Reset to 0 by startQuery at the start of every new result query.
	 */
	int queryCount;
	/**
	 * Stored by startQueryPolling for PayPollThread: 0 after a top-up card order, 1 after WeChat
	 * or UnionPay in a game payment, 2 after a game card order.
	 */
	int retryType;

	/**
	 * Mode 9 fills the customer-service lines from values the manager already holds. Mode 10
	 * parses the balance reply, builds the payment-method list and starts a RequestTask for
	 * service info if the manager lacks it. Other modes are ignored.
	 */
	public void callback(int mode, Object result) {
		switch (mode) {
		case 9:
			qqs = WMManager.getInstance(this).getQQs();// 获得QQ设置
			contactPhone = WMManager.getInstance(this).getContactPhone();// 获得热线电话设置
			serviceTime = WMManager.getInstance(this).getServiceTime(); // 获取服务时间
			// When qqs is null the three service lines keep their layout text.
			if (qqs == null) {// 客服信息请求失败
				break;
			}
			// Only the last "_"-separated part is shown, e.g. "a_b_c" shows "c".
			String[] qqArray = qqs.split("_");
			int qqCount = qqArray.length;
			qqText.setText("客服QQ：" + qqArray[qqCount - 1]);
			phoneText.setText("客服热线：" + contactPhone);
			serviceTimeText.setText("服务时间：" + serviceTime);
			break;
		case 10:// 订单查询信息
			LoginInfo entity = (LoginInfo) result;
			// An empty body stops here and leaves the balance, notice and method grid unset.
			if (TextUtils.isEmpty(entity.getJsonContent())) {
				WMUtils.showMsg(this, "获取数据失败!请检查网络连接!");
			} else {// 获取订单信息
				try {
					JSONObject object = new JSONObject(entity.getJsonContent());
					int status = object.getInt("status");
					// Any other status leaves payMethods empty, but the UI updates below still run
					// with the entity's current balance.
					if (status == 100) {
						JSONObject objectData = object.getJSONObject("data");
						entity.setMaizi(objectData.getInt("miBi"));
						String pnBean = objectData.getString("pnBean");
						// org.json returns the text "null" for a JSON null, so both an empty
						// string and "null" mean there is no notice object.
						if (!TextUtils.isEmpty(pnBean)
								&& !pnBean.equals("null")) {
							JSONObject noticeObj = new JSONObject(pnBean);
							// Any nonzero isOpen turns the notice on.
							noteOpen = noticeObj.getInt("isOpen") == 0 ? false
									: true;
							noteContent = noticeObj.getString("noteContent");
						}
						String pmList = objectData.getString("pmList");
						// 设置支付信息
						JSONArray arrays = new JSONArray(pmList);
						for (int i = 0; i < arrays.length(); i++) {
							// AuthInfo fields are reused here: code holds the method id, score its
							// open flag, level its payType and token its display name.
							AuthInfo info = new AuthInfo();
							JSONObject temp = arrays.getJSONObject(i);
							info.setCode(temp.getInt("id"));
							info.setScore(temp.getInt("isOpen"));
							info.setLevel(temp.getInt("payType"));
							info.setToken(temp.getString("payName"));
							if (WMManager.getInstance(this).getBackMode()
									&& info.getCode() == 6) {
								// 后台模式下跳过id为6的支付方式
							} else {
								payMethods.add(info);
							}
						}
					}
				} catch (JSONException e) {
					// A malformed reply shows the error but falls through to the UI updates, using
					// whatever was parsed before the exception.
					e.printStackTrace();
					WMUtils.showMsg(this, "获取数据失败!请检查网络连接!");
				}
				// 设置麦子数
				hadMoneyText.setText(entity.getMaizi() + "麦币");
				if (from == 0) {
					// Example: getMoney() 3000 gives 30 after /100. With a balance of 12 the
					// shortfall is 18, which is shown in needMoneyText and prefilled in moneyEdit.
					// A result of 0 or less means the balance already covers the order.
					if (paymentInfo.getMoney() / 100 - entity.getMaizi() <= 0f) {
						// 已经有足够的麦币了
						Intent intent = new Intent(this,
								WMDialogActivity.class);
						intent.putExtra("mode", 1);
						startActivity(intent);
						// finish() does not return, so the following lines still update this
						// finishing activity.
						finish();
					}
					needMoneyText.setText(paymentInfo.getMoney() / 100
							- entity.getMaizi() + "麦币");
					moneyEdit.setText(""
							+ (paymentInfo.getMoney() / 100 - entity.getMaizi()));
				}
				// 设置公告显示
				if (noteOpen) {
					noticeText.setVisibility(View.VISIBLE);
					noticeText.setText(noteContent);
				} else {
					noticeText.setVisibility(View.GONE);
				}
				// Only methods with score 1 reach the adapter, so closed methods stay out of the
				// grid.
				for (int i = 0; i < payMethods.size(); i++) {
					if (((AuthInfo) payMethods.get(i)).getScore() == 1) {
						payMethodAdapter.add(payMethods.get(i));
					}
				}
				// The first open method is preselected and its amount section shown. With no open
				// method nothing is selected and selectedPayType keeps its earlier value, 0 at
				// first.
				if (payMethodAdapter.getCount() > 0) {
					((AuthInfo) payMethodAdapter.getItem(0)).setEnabled(true);
					updateAmountView(((AuthInfo) payMethodAdapter.getItem(0))
							.getLevel());
					selectedPayType = ((AuthInfo) payMethodAdapter.getItem(0))
							.getLevel();
				}
				payMethodAdapter.notifyDataSetChanged();
				qqs = WMManager.getInstance(this).getQQs();// 获得QQ设置
				contactPhone = WMManager.getInstance(this).getContactPhone();// 获得热线电话设置
				serviceTime = WMManager.getInstance(this).getServiceTime(); // 获取服务时间
				// Both QQ and phone must already be known; otherwise a RequestTask with no
				// LoginInfo is started to fetch them.
				if (qqs != null && contactPhone != null) {
					String qqServer;
					qqArray = qqs.split("_");
					qqCount = qqArray.length;
					qqServer = qqArray[qqCount - 1];
					qqText.setText("客服QQ：" + qqServer);
					phoneText.setText("客服热线：" + contactPhone);
					serviceTimeText.setText("服务时间：" + serviceTime);
				} else {
					// 获取客服信息
					orderQueryTask = new RequestTask(this, null, this);
					orderQueryTask.execute();
				}
			}
			break;
		}
	}

	/**
	 * Exact float comparison works here because selectedAmount is only ever set to these whole
	 * values or 0. Any other value, including 0 or 25, yields "50".
	 */
	static String amountToString(float amount) {
		if (amount == 10) {
			return "10";
		} else if (amount == 20) {
			return "20";
		} else if (amount == 30) {
			return "30";
		} else if (amount == 50) {
			return "50";
		} else if (amount == 100) {
			return "100";
		} else if (amount == 200) {
			return "200";
		} else if (amount == 300) {
			return "300";
		} else if (amount == 500) {
			return "500";
		} else {
			return "50";
		}
	}

	/**
	 * onCreate picks the payment source from `from` and checks that a user is logged in. It then
	 * binds every view by resource name through WMUtils.getResourceId, wires the listeners and
	 * fills the header for the chosen mode. Last, it requests the balance and methods; the method
	 * grid fills only when that reply reaches callback mode 10.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WMUtils.getResourceId(this, "wm_activity_pay", "layout"));
		// A missing extra counts as 1, a user top-up.
		from = this.getIntent().getIntExtra("from", 1);// 是否为游戏发起的支付
		// 获取数据信息
		if (from == 0) {
			paymentInfo = WMManager.getInstance(this).getSDKPaymentInfo();
			sdkListener = WMManager.getInstance(this).getSdkInitInfo()
					.getSdkListener();
		} else {
			// A top-up has no listener and uses a fixed product with extStr "100" and money 0, so
			// the amount comes from the user's input.
			sdkListener = null;
			paymentInfo = new SDKPaymentInfo();
			paymentInfo.setProductName("哇麦钱包");
			paymentInfo.setExtStr("100");
			paymentInfo.setMoney(0);
		}

		userInfo = WMManager.getInstance(this).getCurUserInfo();
		// Without an account the listener gets fail_account_null and the screen closes before any
		// view is bound.
		if (userInfo.getAccount() == null) {
			notifyPayResult(WMStatusCode.fail_account_null);
			WMUtils.showMsg(this, "用户未登录,无法充值...");
			finish();
		} else {
			// 初始化标题组件
			titleText = (TextView) findViewById(WMUtils.getResourceId(this,
					"wm_top_title", "id"));
			closeView = (TextView) findViewById(WMUtils.getResourceId(this,
					"wm_tv_close", "id"));
			titleText.setText("哇麦游戏充值");
			closeView.setVisibility(View.VISIBLE);
			closeView.setOnClickListener(new PayCloseClickListener(this));
			// 初始化游戏信息组件
			needMoneyLayout = (LinearLayout) findViewById(WMUtils.getResourceId(
					this, "wm_ll_need_money", "id"));
			orderTitleLayout = (LinearLayout) findViewById(WMUtils
					.getResourceId(this, "wm_ll_order_title", "id"));
			noticeText = (TextView) findViewById(WMUtils.getResourceId(this,
					"wm_tv_notice", "id"));
			gameOrderText = (TextView) findViewById(WMUtils.getResourceId(this,
					"wm_tv_game_order", "id"));
			payWhereText = (TextView) findViewById(WMUtils.getResourceId(this,
					"wm_tv_pay_where", "id"));
			payAccountText = (TextView) findViewById(WMUtils.getResourceId(
					this, "wm_tv_pay_account", "id"));
			needMoneyText = (TextView) findViewById(WMUtils.getResourceId(this,
					"wm_tv_need_money", "id"));
			hadMoneyText = (TextView) findViewById(WMUtils.getResourceId(this,
					"wm_tv_had_money", "id"));
			// 初始化支付方式选择组件
			payGrid = (GridView) findViewById(WMUtils.getResourceId(this,
					"wm_gridView", "id"));
			// 初始化充值卡支付参数组件
			cardPayLayout = (LinearLayout) findViewById(WMUtils.getResourceId(
					this, "wm_pay_action0", "id"));
			amountLayout = (LinearLayout) findViewById(WMUtils.getResourceId(
					this, "wm_pay_action1", "id"));
			// These are the quick amount buttons in the free-amount section; onClick copies their
			// tag into moneyEdit.
			cardPayLayout.findViewWithTag("10").setOnClickListener(this);
			cardPayLayout.findViewWithTag("50").setOnClickListener(this);
			cardPayLayout.findViewWithTag("100").setOnClickListener(this);
			cardPayLayout.findViewWithTag("500").setOnClickListener(this);
			moneyEdit = (EditText) findViewById(WMUtils.getResourceId(this,
					"wm_ed_money", "id"));
			cardSerialEdit = (EditText) findViewById(WMUtils.getResourceId(
					this, "wm_pcard_serialnumber_ed", "id"));
			cardPwdEdit = (EditText) findViewById(WMUtils.getResourceId(this,
					"wm_pcard_pwd_ed", "id"));
			// Card serial and password inputs are capped at 20 characters.
			cardSerialEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			cardPwdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

			// Denomination options are found by tag inside amountLayout; onClick maps their "llN"
			// tags to selectedAmount.
			option10Layout = (LinearLayout) amountLayout.findViewWithTag("ll10");
			option20Layout = (LinearLayout) amountLayout.findViewWithTag("ll20");
			option30Layout = (LinearLayout) amountLayout.findViewWithTag("ll30");
			option50Layout = (LinearLayout) amountLayout.findViewWithTag("ll50");
			option100Layout = (LinearLayout) amountLayout
					.findViewWithTag("ll100");
			option200Layout = (LinearLayout) amountLayout
					.findViewWithTag("ll200");
			option300Layout = (LinearLayout) amountLayout
					.findViewWithTag("ll300");
			option500Layout = (LinearLayout) amountLayout
					.findViewWithTag("ll500");

			rmb10Text = (TextView) amountLayout.findViewWithTag("rmb10");
			rmb20Text = (TextView) amountLayout.findViewWithTag("rmb20");
			rmb30Text = (TextView) amountLayout.findViewWithTag("rmb30");
			rmb50Text = (TextView) amountLayout.findViewWithTag("rmb50");
			rmb100Text = (TextView) amountLayout.findViewWithTag("rmb100");
			rmb200Text = (TextView) amountLayout.findViewWithTag("rmb200");
			rmb300Text = (TextView) amountLayout.findViewWithTag("rmb300");
			rmb500Text = (TextView) amountLayout.findViewWithTag("rmb500");

			option10Layout.setOnClickListener(this);
			option20Layout.setOnClickListener(this);
			option30Layout.setOnClickListener(this);
			option50Layout.setOnClickListener(this);
			option100Layout.setOnClickListener(this);
			option200Layout.setOnClickListener(this);
			option300Layout.setOnClickListener(this);
			option500Layout.setOnClickListener(this);

			// 客服信息显示部分
			qqText = (TextView) findViewById(WMUtils.getResourceId(this,
					"wm_tv_qq", "id"));
			phoneText = (TextView) findViewById(WMUtils.getResourceId(this,
					"wm_tv_phone", "id"));
			serviceTimeText = (TextView) findViewById(WMUtils.getResourceId(
					this, "wm_tv_time", "id"));
			otherPayText = (TextView) findViewById(WMUtils.getResourceId(this,
					"wm_pay_other", "id"));
			payButton = (Button) findViewById(WMUtils.getResourceId(this,
					"wm_btn_pay", "id"));

			otherPayText.setOnClickListener(new OtherPayClickListener(this));
			otherPayText.getPaint().setFlags(
					android.graphics.Paint.UNDERLINE_TEXT_FLAG);
			payMethodAdapter = new PayTypeAdapter(this, payGrid);
			payGrid.setAdapter(payMethodAdapter);

			payGrid.setOnItemClickListener(new PayTypeClickListener(this));
			payButton.setOnClickListener(new PaySubmitClickListener(this));

			// Back mode hides the account line, and callback also drops method id 6 in that mode.
			if (WMManager.getInstance(this).getBackMode()) {
				payAccountText.setVisibility(View.GONE);
			} else {
				payAccountText.setVisibility(View.VISIBLE);
			}

			if (from == 0) {
				needMoneyLayout.setVisibility(View.VISIBLE);
				orderTitleLayout.setVisibility(View.GONE);
				// * and / bind before +, so the rate product is computed first and getGameGold()
				// is appended as text. For example, money 3000 and rate 10 give the number 300
				// before the gold suffix.
				gameOrderText.setText("充值"
						+ paymentInfo.getMoney()
						/ 100
						* paymentInfo.getRate()
						+ paymentInfo.getGameGold());
				needMoneyText.setText(paymentInfo.getMoney() / 100 + "麦币");
				payWhereText.setText("哇麦钱包");
				moneyEdit.setText("" + paymentInfo.getMoney() / 100);
			} else if (from == 1) {
				payWhereText.setText(paymentInfo.getProductName());
				moneyEdit.setText("500");
				needMoneyLayout.setVisibility(View.GONE);
				orderTitleLayout.setVisibility(View.GONE);
			}

			payAccountText.setText(userInfo.getAccount());

			// 主动更新充值信息
			userInfo.setMode(10);
			// Mode 10 matches the case in callback that parses the balance and method list.
			orderQueryTask = new RequestTask(this, userInfo, this);
			orderQueryTask.execute();
		}
	}

	/**
	 * Set in callback to the payType of the first open method.
	 */
	int selectedPayType;

	/**
	 * Types 1, 2 and 6 show the free-amount section. Types 3, 4 and 5 show the denomination grid,
	 * clear any chosen denomination, then block the values that card type cannot pay. Other values
	 * change nothing.
	 */
	void updateAmountView(int payType) {
		if (payType == 1
				|| payType == 2
				|| payType == 6) {
			cardPayLayout.setVisibility(View.VISIBLE);
			amountLayout.setVisibility(View.GONE);
			if (payType == 0) {
				moneyEdit.setText((paymentInfo.getMoney() / 100
						- userInfo.getMaizi() ) +"麦币");
			}
		} else if (payType == 3
				|| payType == 4
				|| payType == 5) {
			cardPayLayout.setVisibility(View.GONE);
			amountLayout.setVisibility(View.VISIBLE);
			// Switching card type forgets the earlier denomination, so startCardPay will ask for a
			// new one.
			selectedAmount = 0;
			option10Layout.setClickable(true);
			option20Layout.setClickable(true);
			option30Layout.setClickable(true);
			option50Layout.setClickable(true);
			option100Layout.setClickable(true);
			option200Layout.setClickable(true);
			option300Layout.setClickable(true);
			option500Layout.setClickable(true);

			option10Layout.setFocusable(true);
			option20Layout.setFocusable(true);
			option30Layout.setFocusable(true);
			option50Layout.setFocusable(true);
			option100Layout.setFocusable(true);
			option200Layout.setFocusable(true);
			option300Layout.setFocusable(true);
			option500Layout.setFocusable(true);

			// Paint.setFlags replaces all flags, so setting kerning here also removes any
			// strike-through left by a previous card type.
			rmb10Text.getPaint().setFlags(
					android.graphics.Paint.DEV_KERN_TEXT_FLAG);
			rmb20Text.getPaint().setFlags(
					android.graphics.Paint.DEV_KERN_TEXT_FLAG);
			rmb30Text.getPaint().setFlags(
					android.graphics.Paint.DEV_KERN_TEXT_FLAG);
			rmb50Text.getPaint().setFlags(
					android.graphics.Paint.DEV_KERN_TEXT_FLAG);
			rmb100Text.getPaint().setFlags(
					android.graphics.Paint.DEV_KERN_TEXT_FLAG);
			rmb200Text.getPaint().setFlags(
					android.graphics.Paint.DEV_KERN_TEXT_FLAG);
			rmb300Text.getPaint().setFlags(
					android.graphics.Paint.DEV_KERN_TEXT_FLAG);
			rmb500Text.getPaint().setFlags(
					android.graphics.Paint.DEV_KERN_TEXT_FLAG);

			rmb10Text.setTextColor(getResources().getColor(
					WMUtils.getResourceId(this, "wm_black", "color")));
			rmb20Text.setTextColor(getResources().getColor(
					WMUtils.getResourceId(this, "wm_black", "color")));
			rmb30Text.setTextColor(getResources().getColor(
					WMUtils.getResourceId(this, "wm_black", "color")));
			rmb50Text.setTextColor(getResources().getColor(
					WMUtils.getResourceId(this, "wm_black", "color")));
			rmb100Text.setTextColor(getResources().getColor(
					WMUtils.getResourceId(this, "wm_black", "color")));
			rmb200Text.setTextColor(getResources().getColor(
					WMUtils.getResourceId(this, "wm_black", "color")));
			rmb300Text.setTextColor(getResources().getColor(
					WMUtils.getResourceId(this, "wm_black", "color")));
			rmb500Text.setTextColor(getResources().getColor(
					WMUtils.getResourceId(this, "wm_black", "color")));

			// 取消所有的view的选中状态
			LinearLayout selectedLayout = amountLayout;
			selectedLayout.findViewWithTag("10元").setSelected(false);
			selectedLayout.findViewWithTag("20元").setSelected(false);
			selectedLayout.findViewWithTag("30元").setSelected(false);
			selectedLayout.findViewWithTag("50元").setSelected(false);
			selectedLayout.findViewWithTag("100元").setSelected(false);
			selectedLayout.findViewWithTag("200元").setSelected(false);
			selectedLayout.findViewWithTag("300元").setSelected(false);
			selectedLayout.findViewWithTag("500元").setSelected(false);
			// Type 3 blocks 200. Type 4 blocks 10, 200, 300 and 500, leaving 20, 30, 50 and 100.
			// Type 5 blocks 10. Blocked options are struck through, coloured red and made
			// unclickable.
			if (payType == 3) {
				option200Layout.setClickable(false);
				option200Layout.setFocusable(false);
				rmb200Text.getPaint().setFlags(
						android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
				rmb200Text.setTextColor(getResources()
						.getColor(
								WMUtils.getResourceId(this, "wm_nopay_red",
										"color")));
			} else if (payType == 4) {
				option10Layout.setClickable(false);
				option10Layout.setFocusable(false);
				option200Layout.setClickable(false);
				option200Layout.setFocusable(false);
				option300Layout.setClickable(false);
				option300Layout.setFocusable(false);
				option500Layout.setClickable(false);
				option500Layout.setFocusable(false);

				rmb10Text.getPaint().setFlags(
						android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
				rmb200Text.getPaint().setFlags(
						android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
				rmb300Text.getPaint().setFlags(
						android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
				rmb500Text.getPaint().setFlags(
						android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

				rmb10Text.setTextColor(getResources()
						.getColor(
								WMUtils.getResourceId(this, "wm_nopay_red",
										"color")));
				rmb200Text.setTextColor(getResources()
						.getColor(
								WMUtils.getResourceId(this, "wm_nopay_red",
										"color")));
				rmb300Text.setTextColor(getResources()
						.getColor(
								WMUtils.getResourceId(this, "wm_nopay_red",
										"color")));
				rmb500Text.setTextColor(getResources()
						.getColor(
								WMUtils.getResourceId(this, "wm_nopay_red",
										"color")));
			} else if (payType == 5) {
				rmb10Text.getPaint().setFlags(
						android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
				option10Layout.setClickable(false);
				option10Layout.setFocusable(false);
				rmb10Text.setTextColor(getResources()
						.getColor(
								WMUtils.getResourceId(this, "wm_nopay_red",
										"color")));
			}
		}
	}

	/**
	 * 通知SDK客户端：本次支付结果
	 * 
	 * @param resultCode
	 *            支付状态码
	 */
	void notifyPayResult(int resultCode) {
		// Only game payments have a listener, so user top-ups report nothing.
		if (sdkListener != null) {
			sdkListener.onPay(resultCode);
		}
	}

	/**
	 * 开启支付轮询查询
	 */
	void startQueryPolling(int type) {
		// retryType is stored before start(), so anything the new thread reads from it sees this
		// query's type.
		retryType = type;
		new PayPollThread(this).start();
	}

	public final void onPayFailed() {
		WMUtils.showMsg(WMPayActivity.this, "支付失败");
		notifyPayResult(WMStatusCode.fail_pay);
	}

	public final void startQuery(int type) {
		// 开启支付结果查询浮层
		queryCount = 0;
		// The waiting dialog is not cancellable, so the user cannot dismiss it while polling runs.
		queryDialog = new AutoLoginDialog(WMPayActivity.this, 0, null);
		queryDialog.setCancelable(false);
		queryDialog.show();
		queryDialog.setContent("支付结果查询中，请稍等...");
		startQueryPolling(type);
	}

	/**
	 * Expects JSON with "info" and "sign"; a missing key or any other exception reports
	 * fail_exception.
	 */
	public final void startAlipay(String orderResponse) {
		try {
			JSONObject json = new JSONObject(orderResponse);
			String info = json.getString("info");
			String sign = json.getString("sign");
			WMLogger.d(getClass(), "sign:" + sign);
			WMLogger.d(getClass(), "info:" + info);
			// 完整的符合支付宝参数规范的订单信息
			info += "&sign=\"" + URLEncoder.encode(sign)
					+ "\"&sign_type=\"RSA\"";
			// By now info ends with &sign="..." holding the sign URL-encoded with the default
			// charset, followed by a fixed sign_type of RSA. The pay call runs on a new thread
			// with this full order string.
			new Thread(new AlipayPayRunnable(this, info)).start();
		} catch (Exception e) {
			e.printStackTrace();
			WMUtils.showMsg(this, "支付失败");
			notifyPayResult(WMStatusCode.fail_exception);
		}
	}

	/**
	 * Disabling also schedules one PayPollTask run after 2000 ms; enabling cancels that timer if
	 * it has not fired yet. The button state is set in both cases.
	 */
	public final void setPayButtonEnabled(boolean enabled) {
		if (!enabled) {
			timer = new Timer();
			timerTask = new PayPollTask(this);
			timer.schedule(timerTask, 2000);
		} else if (timer != null) {
			timer.cancel();
		}
		payButton.setEnabled(enabled);
	}

	public final void onOrderSubmitted() {
		WMUtils.showMsg(WMPayActivity.this, "订单已提交，请等待支付结果");
		// 984 is passed as is to the SDK listener.
		notifyPayResult(984);
	}

	/**
	 * Handles two kinds of views. Quick amount buttons tagged "10", "50", "100" and "500" copy
	 * their tag into moneyEdit. Denomination options tagged "ll10" to "ll500" set selectedAmount
	 * and highlight the matching child tagged "N元".
	 */
	public void onClick(View view) {
		String tag = view.getTag().toString();
		// 快捷金额选择
		if (tag.equals("10") || tag.equals("50") || tag.equals("100")
				|| tag.equals("500")) {
			moneyEdit.setText(tag);
		} else {
			// 充值卡面额选择
			// 取消所有的view的选中状态
			LinearLayout selectedLayout = amountLayout;
			// Every option is cleared first so at most one stays selected. A tag that matches no
			// option clears them all but leaves selectedAmount unchanged.
			selectedLayout.findViewWithTag("10元").setSelected(false);
			selectedLayout.findViewWithTag("20元").setSelected(false);
			selectedLayout.findViewWithTag("30元").setSelected(false);
			selectedLayout.findViewWithTag("50元").setSelected(false);
			selectedLayout.findViewWithTag("100元").setSelected(false);
			selectedLayout.findViewWithTag("200元").setSelected(false);
			selectedLayout.findViewWithTag("300元").setSelected(false);
			selectedLayout.findViewWithTag("500元").setSelected(false);
			// endsWith cannot confuse "ll10" with "ll100", because "ll100" ends in "l100".
			if (tag.endsWith("ll10")) {
				selectedAmount = 10;
				selectedLayout.findViewWithTag("10元").setSelected(true);
			} else if (tag.endsWith("ll20")) {
				selectedAmount = 20;
				selectedLayout.findViewWithTag("20元").setSelected(true);
			} else if (tag.endsWith("ll30")) {
				selectedAmount = 30;
				selectedLayout.findViewWithTag("30元").setSelected(true);
			} else if (tag.endsWith("ll50")) {
				selectedAmount = 50;
				selectedLayout.findViewWithTag("50元").setSelected(true);
			} else if (tag.endsWith("ll100")) {
				selectedAmount = 100;
				selectedLayout.findViewWithTag("100元").setSelected(true);
			} else if (tag.endsWith("ll200")) {
				selectedAmount = 200;
				selectedLayout.findViewWithTag("200元").setSelected(true);
			} else if (tag.endsWith("ll300")) {
				selectedAmount = 300;
				selectedLayout.findViewWithTag("300元").setSelected(true);
			} else if (tag.endsWith("ll500")) {
				selectedAmount = 500;
				selectedLayout.findViewWithTag("500元").setSelected(true);
			}
		}
	}

	/**
	 * 提交充值
	 * 
	 * @param price
	 *            将支付的金额
	 * @param payType
	 *            支付方式
	 */
	final void startCardPay(float price, int payType) {
		// Checks the card serial, password and chosen denomination, builds an order id and
		// callback URL, then sends the card order to PayOrderTask with mode 1. Each failed check
		// shows a message and returns; only the order id, account, app id and callback URL
		// failures also notify the listener.
		payDialog = new AutoLoginDialog(WMPayActivity.this, 0, null);
		payDialog.setCancelable(false);
		// 充值卡信息检测
		this.price = price;
		// Any other payType leaves cardType as the previous call set it.
		if (payType == 3) {
			cardType = "SZX";
		} else if (payType == 4) {
			cardType = "TELECOM";
		} else if (payType == 5) {
			cardType = "UNICOM";
		}
		cardSerial = cardSerialEdit.getText().toString();
		// WMUtils.checkLegal judges the trimmed text, but the untrimmed text is what goes into the
		// order.
		if (!WMUtils.checkLegal(cardSerial.trim())) {
			WMUtils.showMsg(this, "充值卡序列号不正确，请重新输入!");
			return;
		}
		cardPwd = cardPwdEdit.getText().toString();
		if (!WMUtils.checkLegal(cardPwd.trim().trim())) {
			WMUtils.showMsg(this, "充值卡密码不正确，请重新输入!");
			return;
		}
		if (selectedAmount == 0) {
			WMUtils.showMsg(this, "请先选择充值卡面额，再执行支付功能!");
			return;
		}
		cardAmount = amountToString(selectedAmount);
		WMLogger.d("面额：" + cardAmount);

		String account = userInfo.getAccount();
		if (!TextUtils.isEmpty(account)) {
			// The order id is the account followed by the current time in milliseconds; e.g.
			// account "u1" at 123 ms gives "u1123".
			long curTme = Calendar.getInstance().getTimeInMillis();
			String tmpOrd = account + curTme;
			orderId = new StringBuffer().append(tmpOrd).toString();
		} else {
			orderId = null;
		}
		if (TextUtils.isEmpty(orderId)) {
			WMUtils.showMsg(this, "支付失败,请重新登录!");
			notifyPayResult(WMStatusCode.fail_tradeNo_null);
			return;
		}
		String price_pa = String.valueOf(this.price);
		String pid = paymentInfo.getProductName();
		WMLogger.d("price:" + price_pa);
		// 用户账号
		String userCode = userInfo.getAccount();
		if (TextUtils.isEmpty(userCode)) {
			WMUtils.showMsg(this, "支付失败,请重新登录!");
			notifyPayResult(WMStatusCode.fail_account_null);
			return;
		}

		// 游戏应用编号
		String customer = WMUtils.getAppId(this);
		if (TextUtils.isEmpty(customer)) {
			WMUtils.showMsg(this, "支付失败,请重新登录!");
			notifyPayResult(WMStatusCode.fail_appid_null);
			return;
		}
		String imei = WMUtils.getIMEI(this);
		String extra = paymentInfo.getExtStr();
		orderTime = Calendar.getInstance().getTimeInMillis();
		String appExtStr = WMManager.getInstance(this).getSdkInitInfo()
				.getExtStr();
		// price_str comes from the game's payment info, not from the card price, so it is zero for
		// user top-ups.
		String price_str = String.valueOf(paymentInfo.getMoney() / 100);

		StringBuffer buffer = new StringBuffer();
		// Callback path layout is appId_account_extStr_imei_appExtStr_from_price, joined with "_"
		// and not URL-encoded in this path.
		buffer.append(customer).append("_").append(userCode).append("_")
				.append(extra).append("_").append(imei).append("_")
				.append(appExtStr).append("_").append(this.from).append("_")
				.append(price_str);
		String callbackPath = buffer.toString();

		String callBackUrl = WMManager.getInstance(WMPayActivity.this)
				.getWMYeeUrlCallBack();
		if (TextUtils.isEmpty(callBackUrl)) {
			WMUtils.showMsg(this, "支付失败,请重新登录!");
			notifyPayResult(WMStatusCode.fail_urlcallback_null);
			return;
		}
		callBackUrl = new StringBuilder().append(callBackUrl).append("/")
				.append(callbackPath).toString();

		// Built as key="value" pairs, after which every quote becomes a comma, so p2_Order="u1123"
		// is sent as p2_Order=,u1123,. p3_Amt carries the card price and pa7_cardAmt the chosen
		// denomination.
		String payParams = new StringBuffer().append("p0_Cmd=\"")
				.append(PayConfig.cmd).append("\"&p1_MerId=\"")
				.append(PayConfig.merchantId).append("\"&p2_Order=\"")
				.append(orderId).append("\"&p3_Amt=\"").append(price_pa)
				.append("\"&p4_verifyAmt=\"true\"&p5_Pid=\"").append(pid)
				.append("\"&p6_Pcat=\"游戏类型\"&p7_Pdesc=\"游戏描述\"&p8_Url=\"")
				.append(callBackUrl)
				.append("\"&pa_MP=\"feedback\"&pa7_cardAmt=\"")
				.append(cardAmount).append("\"&pa8_cardNo=\"")
				.append(cardSerial).append("\"&pa9_cardPwd=\"")
				.append(cardPwd).append("\"&pd_FrpId=\"").append(cardType)
				.append("\"&pr_NeedResponse=\"1\"&pz_userId=\"")
				.append(userCode).append("\"&pz1_userRegTime=\"")
				.append(String.valueOf(orderTime)).append("\"").toString()
				.replaceAll("\"", ",");
		new PayOrderTask(WMPayActivity.this, payParams, 1).execute();
	}

	/**
	 * 按所选支付方式发起支付
	 * 
	 * @param payType
	 *            支付方式
	 * @param money
	 *            将支付的金额
	 */
	void startPay(int payType, float money) {
		// Rejects amounts of 0 or less, then dispatches on payType. Type 2 builds an Alipay order
		// string (PayOrderTask mode 0). Type 1 sends a plain query string with app id, amount,
		// account, channel and IMEI (mode 3). Types 3 to 5 go to startCardPay, and type 6 sends
		// total_fee and body (mode 6). Any other type does nothing.
		if (money <= 0) {
			WMUtils.showMsg(this, "请填写或者选择您需要充值的金额!");
		} else if (payType == 2) {
			// 支付宝支付
			try {
				StringBuilder orderInfo = new StringBuilder()
						.append("partner=\"").append("ALIPAY_PARTNER_ID")
						.append("\"&out_trade_no=\"");
				String account = userInfo.getAccount();
				if (!TextUtils.isEmpty(account)) {
					// Same order id scheme as startCardPay: account plus current milliseconds.
					String tmpOrd = account
							+ Calendar.getInstance().getTimeInMillis();
					StringBuffer tradeNoBuffer = new StringBuffer();
					tradeNoBuffer.append(tmpOrd);
					WMLogger.d("OutTradeNo: " + tradeNoBuffer.toString());
					orderId = tradeNoBuffer.toString();
				} else {
					orderId = null;
				}
				String orderStr = null;
				if (!TextUtils.isEmpty(orderId)) {
					// money is a float, so an amount of 6 is written as "6.0" in total_fee.
					orderInfo.append(orderId).append("\"&subject=\"")
							.append(paymentInfo.getProductName())
							.append("\"&total_fee=\"").append(money)
							.append("\"&notify_url=\"");
					// 拼接支付宝异步通知地址
					String notifyUrl = null;
					String userCode = userInfo.getAccount();
					if (!TextUtils.isEmpty(userCode)) {
						String customer = WMUtils.getAppId(this);
						if (!TextUtils.isEmpty(customer)) {
							String imei = WMUtils.getIMEI(this);
							String extra = paymentInfo.getExtStr();
							String appExtStr = WMManager.getInstance(this)
									.getSdkInitInfo().getExtStr();
							String price_str = String.valueOf(paymentInfo
									.getMoney() / 100);
							// Each notify URL part goes through urlEncode, so empty values become
							// "" and the path keeps all seven slots; e.g. an empty extStr leaves
							// two adjacent underscores.
							StringBuffer buffer = new StringBuffer().append(
									urlEncode(customer, "utf-8")).append("_");
							WMLogger.i("ali_loginName:befor" + userCode);
							WMLogger.i("ali_loginName:after"
									+ urlEncode(userCode, "utf-8"));
							buffer.append(urlEncode(userCode, "utf-8"))
									.append("_")
									.append(urlEncode(extra, "utf-8"))
									.append("_")
									.append(urlEncode(imei, "utf-8"))
									.append("_")
									.append(urlEncode(appExtStr, "utf-8"))
									.append("_").append(from).append("_")
									.append(urlEncode(price_str, "utf-8"));
							String callBackUrl = WMManager.getInstance(this)
									.getWMAliUrlCallBack();
							// An empty callback URL reports fail_urlcallback_null here and then
							// fail_orderinfo_null below, because notifyUrl stays null.
							if (TextUtils.isEmpty(callBackUrl)) {
								WMUtils.showMsg(this, "支付失败,请重新登录");
								notifyPayResult(WMStatusCode.fail_urlcallback_null);
							} else {
								notifyUrl = callBackUrl + "/"
										+ buffer.toString();
								WMLogger.d(getClass(), "Ali_url:" + notifyUrl);
							}
						}
					}
					if (!TextUtils.isEmpty(notifyUrl)) {
						// The whole notify URL, whose parts are already encoded, is encoded again
						// with the default charset.
						orderInfo.append(URLEncoder.encode(notifyUrl))
								.append("\"&service=\"mobile.securitypay.pay")
								.append("\"&_input_charset=\"UTF-8")
								.append("\"&return_url=\"")
								.append(URLEncoder.encode("http://m.alipay.com"))
								.append("\"&payment_type=\"1")
								.append("\"&seller_id=\"")
								.append("ALIPAY_PARTNER_ID")
								.append("\"&it_b_pay=\"1m").append("\"");
						orderStr = new String(orderInfo);
					}
				}
				// orderStr stays null when the order id, account, app id or callback URL is
				// missing, and each of these ends in fail_orderinfo_null.
				if (TextUtils.isEmpty(orderStr)) {
					WMUtils.showMsg(this, "支付失败,请重新登录");
					notifyPayResult(WMStatusCode.fail_orderinfo_null);
				} else {
					// As with card orders, quotes become commas before sending.
					String payParams = orderStr.replaceAll("\"", ",");
					WMLogger.d(getClass(), "OrderInfo:" + payParams);
					new PayOrderTask(this, payParams, 0).execute();
				}
			} catch (Exception e) {
				// Any exception while building the Alipay order reports fail_exception.
				e.printStackTrace();
				WMUtils.showMsg(this, "支付失败");
				notifyPayResult(WMStatusCode.fail_exception);
			}
		} else if (payType == 1) {
			String customer = WMUtils.getAppId(this);
			if (TextUtils.isEmpty(customer)) {
				WMUtils.showMsg(this, "支付失败,请重新登录!");
				notifyPayResult(WMStatusCode.fail_appid_null);
			} else {
				String userCode = userInfo.getAccount();
				if (TextUtils.isEmpty(userCode)) {
					WMUtils.showMsg(this, "支付失败,请重新登录!");
					notifyPayResult(WMStatusCode.fail_account_null);
				} else {
					// Values are not URL-encoded here; idx is the current time in milliseconds.
					String payParams = "app_id=" + customer + "&money=" + money
							+ "&user_name=" + userCode + "&channel="
							+ WMManager.getInstance(this).getSdkInitInfo()
									.getExtStr() + "&game_id="
							+ paymentInfo.getExtStr() + "&idx="
							+ System.currentTimeMillis() + "&imei="
							+ WMUtils.getIMEI(this);
					new PayOrderTask(this, payParams, 3).execute();
				}
			}
		} else if (payType == 3) {
			// 充值卡支付
			startCardPay(money, 3);
		} else if (payType == 4) {
			startCardPay(money, 4);
		} else if (payType == 5) {
			startCardPay(money, 5);
		} else if (payType == 6) {
			if (TextUtils.isEmpty(WMUtils.getAppId(this))) {
				WMUtils.showMsg(this, "支付失败,请重新登录!");
				notifyPayResult(WMStatusCode.fail_appid_null);
			} else if (TextUtils.isEmpty(userInfo.getAccount())) {
				WMUtils.showMsg(this, "支付失败,请重新登录!");
				notifyPayResult(WMStatusCode.fail_account_null);
			} else {
				// Only total_fee and body are sent; the app id and account are checked above but
				// not included.
				String payParams = "total_fee=" + money + "&body="
						+ paymentInfo.getProductName();
				new PayOrderTask(this, payParams, 6).execute();
			}
		}
	}

	/**
	 * URL编码，空串返回""，编码失败返回null
	 */
	static String urlEncode(String value, String charset) {
		// Returns "" for null or empty input and the encoded text otherwise; it returns null only
		// when the charset is unsupported. Example: "a b" with utf-8 gives "a+b".
		String result;
		if (TextUtils.isEmpty(value)) {
			result = "";
		} else {
			result = null;
			try {
				result = URLEncoder.encode(value, charset);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return result;
	}

	/**
	 * Closes the pay dialog, then accepts the reply only if its sign equals expectedSign; a
	 * mismatch, including a null expectedSign, reports 996. On a match, a resultCode ending in "1"
	 * starts a result query (type 2 for game payments, 0 for top-ups), and anything else reports
	 * 993.
	 */
	public final void onSignVerified(String resultSign) {
		if (payDialog != null) {
			payDialog.dismiss();
		}
		if (!resultSign.equals(expectedSign)) {
			WMUtils.showMsg(this, "订单提交失败,交易签名被篡改!");
			notifyPayResult(996);
			return;
		}
		if (resultCode.endsWith("1")) {// 支付成功
			if (from == 0) {
				startQuery(2);
			} else {
				startQuery(0);
			}
		} else {
			WMUtils.showMsg(this, "订单提交失败!");
			notifyPayResult(993);
		}
	}

	/**
	 * 提交调起微信SDK支付的请求
	 * 
	 * @param orderResponse
	 *            从服务器获取的订单信息
	 */
	public final void handleWxPayOrder(String orderResponse) {
		// 调起微信SDK的请求参数从服务端获取

		String payParams, timeStamp, nonceStr, sign;
		WMLogger.e("relust:" + orderResponse);
		// On STATUS_SUCCESS this reads pre_order, sign, orderId, wx_app_id, timeStamp and
		// nonceStr, stores the app id in the shared AppConfig.appId, registers it with the WeChat
		// API and sends a PayReq. Every failure path, including a missing key that makes getString
		// throw, shows the same network message and notifies no listener. The payment outcome is
		// checked later in onResume.
		try {
			if (TextUtils.isEmpty(orderResponse)) {
				WMUtils.showMsg(this, "获取订单失败!请检查网络连接!");
			} else {// 获取订单信息
				JSONObject object = new JSONObject(orderResponse);
				int status = object.getInt("status");
				if (status == WMStatusCode.STATUS_SUCCESS) {
					JSONObject objectData = object.getJSONObject("data");
					if (objectData != null) {
						payParams = objectData.getString("pre_order");
						sign = objectData.getString("sign");
						orderId = objectData.getString("orderId");
						AppConfig.appId = objectData.getString("wx_app_id");
						timeStamp = objectData.getString("timeStamp");
						nonceStr = objectData.getString("nonceStr");
						if (AppConfig.appId == null || sign == null
								|| payParams == null || timeStamp == null
								|| nonceStr == null) {
							WMUtils.showMsg(this, "获取订单失败!请检查网络连接!");
						} else {
							if (wxApi.registerApp(AppConfig.appId)) {
								PayReq req = new PayReq();
								req.appId = AppConfig.appId;
								req.partnerId = "WECHAT_PARTNER_ID";
								req.prepayId = payParams;
								req.packageValue = "Sign=WXPay";
								req.nonceStr = nonceStr;
								req.timeStamp = timeStamp;
								req.sign = sign;
								wxApi.sendReq(req);
							} else {
								WMUtils.showMsg(this, "获取订单失败!请检查网络连接!");
							}
						}
					} else {
						WMUtils.showMsg(this, "获取订单失败!请检查网络连接!");
					}
				} else {
					WMUtils.showMsg(this, "获取订单失败!请检查网络连接!");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			WMUtils.showMsg(this, "获取订单失败!请检查网络连接!");
		}
	}

	/**
	 * 提交支付请求（服务器生成订单）
	 * 
	 * @param params
	 */
	public final void submitPayRequest(String params) {
		// Shows payDialog, which startCardPay creates, then runs OrderSubmitThread with the given
		// params.
		payDialog.show();
		payDialog.setContent("请求支付中，请稍等...");
		new OrderSubmitThread(this, params).start();
	}

	/**
	 * 处理银联支付订单，调起银联SDK口
	 * 
	 * @param orderResponse
	 */
	public final void handleUnionPayOrder(String orderResponse) {
		// On STATUS_SUCCESS this reads "tn" and "orderId", keeps the order id for onActivityResult
		// and launches the UnionPay plugin with that tn. Any other reply or parse error shows the
		// network message without notifying the listener.
		try {
			if (TextUtils.isEmpty(orderResponse)) {
				WMUtils.showMsg(this, "获取数据失败!请检查网络连接!");
			} else {// 获取订单信息
				JSONObject object = new JSONObject(orderResponse);
				int status = object.getInt("status");
				if (status == WMStatusCode.STATUS_SUCCESS) {
					JSONObject objectData = object.getJSONObject("data");
					if (objectData != null) {
						String tn = objectData.getString("tn");
						orderId = objectData.getString("orderId");
						UPPayAssistEx.startPayByJAR(WMPayActivity.this,
								PayActivity.class, null, null, tn, "00");
					} else {
						WMUtils.showMsg(this, "获取订单失败!请检查网络连接!");
					}
				} else {
					WMUtils.showMsg(this, "获取订单失败!请检查网络连接!");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			WMUtils.showMsg(this, "获取订单失败!请检查网络连接!");
		}
	}

	/**
	 * Back closes the screen directly and sends no status to the listener.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancels any pending PayPollTask and clears the manager's WeChat check flag, so a later pay
	 * screen does not query for this one's payment.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask = null;
		}
		WMManager.getInstance(this).setCanCheckWechatPay(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reapplies the manager's orientation on every resume. When the WeChat check flag is set, game
	 * payments start query type 1 and top-ups show success and close.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (WMManager.getInstance(this).getOrientation() == WMOrientation.LANDSCAPE
				.getValue()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (WMManager.getInstance(this).getCanCheckWechatPay()) {
			// 查询微信支付结果
			if (from == 0) {
				startQuery(1);
			} else {
				WMUtils.showMsg(WMPayActivity.this, "充值成功!");
				finish();
			}
		}
	}

	/**
	 * Reads "pay_result" from any returned intent, whatever the request code. "success" sends
	 * order_id with the current orderId to PayOrderTask mode 4, then queries (game) or closes with
	 * a success message (top-up). "fail" reports 991 and "cancel" reports 990; other values and a
	 * null intent do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				// 主动更新充值信息
				String payParams = "order_id=" + orderId;
				new PayOrderTask(this, payParams, 4).execute();
				if (from == 0) {
					startQuery(1);
				} else {
					WMUtils.showMsg(WMPayActivity.this, "充值成功!");
					finish();
				}
			} else if (payResult.equalsIgnoreCase("fail")) {
				WMUtils.showMsg(WMPayActivity.this, "支付失败!");
				notifyPayResult(991);
			} else if (payResult.equalsIgnoreCase("cancel")) {
				WMUtils.showMsg(WMPayActivity.this, "用户取消了支付!");
				notifyPayResult(990);
			}
		}
	}

}
