/*
 * Asks the user to confirm a payment from the wallet balance, showing the current balance in
 * colored HTML text. The intent's "mode" picks the wording: 0 means the balance is too low and
 * offers a recharge, and 1 (the default) means the balance is enough and offers to pay. The button
 * listeners start the work, and the reply comes back through callback with message id 33. A
 * success status stores the new balance and reports onPay(0), and any other status reports
 * onPay(950).
 */
package com.norvetor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.norvetor.veldezo.init.ConsumeCurrencyTask;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMOrientation;
import com.norvetor.veldezo.utils.WMUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WMDialogActivity extends Activity implements OnCallBackListener {

	/**
	 * Cancelled in onDestroy so that an unfinished task does not outlive the dialog.
	 */
	protected ConsumeCurrencyTask pendingTask;
	private TextView contentView;
	private Button confirmButton;
	private Button cancelButton;
	int mode;

	@Override
	public void callback(int msgId, Object arg) {
		// Only message 33 is handled, and all other ids are ignored.
		if (msgId == 33) {
			String jsonContent = (String) arg;
			WMLogger.d("jsonContent:" + jsonContent);
			// An empty reply leaves the dialog open and reports nothing to the SDK listener.
			if (!TextUtils.isEmpty(jsonContent)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonContent);
					int status = jsonObject.getInt("status");
					if (status == 1) {
						JSONObject dataObj = jsonObject.getJSONObject("data");
						WMManager.getInstance(this).getCurUserInfo()
								.setMaizi(dataObj.getInt("miBi"));
						WMManager.getInstance(this).getSdkInitInfo()
								.getSdkListener().onPay(0);
					} else {
						WMManager.getInstance(this).getSdkInitInfo()
								.getSdkListener().onPay(950);
					}
					// The dialog closes after either status; a JSONException skips this, so it
					// stays open.
					this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(WMUtils.getResourceId(this,
				"wm_activity_dialog", "layout"));

		Intent intent = getIntent();
		// A missing extra falls back to mode 1, the "enough balance" wording.
		mode = intent.getIntExtra("mode", 1);

		contentView = (TextView) findViewById(WMUtils.getResourceId(this,
				"wm_dialog_content", "id"));

		confirmButton = (Button) findViewById(WMUtils.getResourceId(this,
				"wm_dialog_btn0", "id"));
		cancelButton = (Button) findViewById(WMUtils.getResourceId(this,
				"wm_dialog_btn1", "id"));

		// Any mode other than 0 or 1 keeps the layout's default text and labels.
		if (mode == 0) {
			String content = "<FONT color=#858a8e>您的星游钱包当前余额为</FONT><FONT color=#ff0000>"
					+ WMManager.getInstance(this).getCurUserInfo().getMaizi()
					+ "游币</FONT><FONT color=#858a8e>，不足以支付本次交易，是否立即充值？</FONT>";
			contentView.setText(Html.fromHtml(content));
			confirmButton.setText("充值游币");
		} else if (mode == 1) {
			String content = "<FONT color=#858a8e>您的星游钱包当前余额为</FONT><FONT color=#2297dc>"
					+ WMManager.getInstance(this).getCurUserInfo().getMaizi()
					+ "游币</FONT><FONT color=#858a8e>，可支付本次交易，是否立即支付？</FONT>";
			contentView.setText(Html.fromHtml(content));
			confirmButton.setText("余额支付");
		}
		confirmButton.setOnClickListener(new PayClickListener(this));
		cancelButton.setOnClickListener(new PayOkClickListener(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) also interrupts the task's thread if it is running.
		if (pendingTask != null)
			pendingTask.cancel(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
