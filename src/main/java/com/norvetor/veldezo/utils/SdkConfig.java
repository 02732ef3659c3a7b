/*
 * Holds SDK-wide settings as mutable static fields, plus three helpers that each read one key from
 * a JSON string. WMUtils returns these fields instead of its other sources only once configLoaded
 * is true.
 */
package com.norvetor.veldezo.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfig {

	public static boolean configLoaded = false;
	public static String advHost = "http://adv.adhost.example"; // 广告请求
	
	public static String advHostBackup = "http://adv.adhost-backup.example"; // 广告请求备用
	
	public static String sdkHost = "http://sdk.gamehost.example"; // sdk主机

	public static String testHost = "http://test.gamehost.example:3081"; // sdk测试主机
	
	public static String appId = "YOUR_APP_ID";

	public static String channelId = "9900001";

	public static String wxAppId = "YOUR_WX_APP_ID";
	/**
	 * 解析服务器返回的状态码
	 */
	public static int parseStatus(String json) {
		// Each parse helper returns a fallback when the text is not a JSON object or lacks its
		// key: -1 for "s", null for "r" and 0 for "version".
		int status = -1;
		try {
			status = new JSONObject(json).getInt("s");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	public static String parseResultString(String json) {
		String result = null;
		try {
			result = new JSONObject(json).getString("r");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int parseVersion(String json) {
		int version = 0;
		try {
			version = new JSONObject(json).getInt("version");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}
}
