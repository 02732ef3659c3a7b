package com.norvetor.veldezo.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norvetor.veldezo.entity.AccoutPwdInfo;

/***
 * 保存的账号列表转为 JSON 数组 [{"name":..,"pwd":..}]
 *
 */
public class AccountJsonUtils {

	public static String toJson(List<AccoutPwdInfo> list) {
		JSONArray array = new JSONArray();
		try {
			for (AccoutPwdInfo info : list) {
				JSONObject accountJson = new JSONObject();
				accountJson.put("name", info.getName());
				// "pwd" is always written (null as JSON null), since getAllAccAndPwd reads it with getString
				accountJson.put("pwd", info.getPwd() == null ? JSONObject.NULL : info.getPwd());
				array.put(accountJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}
}
