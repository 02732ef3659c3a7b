/*
 * Holds one recharge record parsed from JSON. fromJson needs all five keys and throws
 * JSONException when money or state cannot be read as a number.
 */
package com.norvetor.veldezo.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录：麦币数、支付方式、状态（0 充值中，1 成功，2 失败）、日期、订单号
 */
public final class ChargeRecord {

	private int money;

	private String payType;

	private int state;

	private String date;

	private String tradeNo;

	public static ChargeRecord fromJson(JSONObject json) throws JSONException {
		ChargeRecord record = new ChargeRecord();
		record.money = json.getInt("money");
		record.payType = json.getString("payType");
		// state is stored as given; values outside 0, 1 and 2 are not rejected.
		record.state = json.getInt("state");
		record.date = json.getString("date");
		record.tradeNo = json.getString("tradeNo");
		return record;
	}

	public int getMoney() {
		return money;
	}

	public String getPayType() {
		return payType;
	}

	public int getState() {
		return state;
	}

	public String getDate() {
		return date;
	}

	public String getTradeNo() {
		return tradeNo;
	}

}
