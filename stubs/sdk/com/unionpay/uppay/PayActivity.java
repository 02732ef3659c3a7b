// Stand-in for the UnionPay plugin's com.unionpay.uppay.PayActivity (billing, not the real SDK): its one button
// ends the payment with pay_result "fail" ("success" only after a test called answerPaid(true)); Back gives "cancel".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class PayActivity extends Activity implements View.OnClickListener {
	private static boolean paid;

	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button payButton = new Button(this);
		payButton.setText("UnionPay stand-in: pay");
		payButton.setOnClickListener(this);
		setContentView(payButton);
	}

	public void onClick(View view) {
		setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "fail"));
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}
