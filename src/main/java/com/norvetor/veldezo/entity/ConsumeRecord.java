/*
 * Holds one purchase record parsed from JSON. fromJson needs all four keys and throws
 * JSONException when money cannot be read as a number.
 */
package com.norvetor.veldezo.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录：麦币数、游戏名称、日期、订单号
 */
public final class ConsumeRecord {

	private int money;

	private String gameName;

	private String date;

	private String tradeNo;

	public static ConsumeRecord fromJson(JSONObject json) throws JSONException {
		ConsumeRecord record = new ConsumeRecord();
		record.money = json.getInt("money");
		record.gameName = json.getString("gameName");
		record.date = json.getString("date");
		record.tradeNo = json.getString("tradeNo");
		return record;
	}

	public int getMoney() {
		return money;
	}

	public String getGameName() {
		return gameName;
	}

	public String getDate() {
		return date;
	}

	public String getTradeNo() {
		return tradeNo;
	}

}
