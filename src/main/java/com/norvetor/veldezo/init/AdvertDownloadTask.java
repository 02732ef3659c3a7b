/*
 * Fetches the promoted-games list, first from the main advert host and then from the backup. An
 * answer with status 1 is cached on storage as game.json, with its version kept in a separate
 * file. The final status, or -1 when neither host answered, goes to the listener.
 */
package com.norvetor.veldezo.init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norvetor.sdk.WMManager;
import com.norvetor.veldezo.utils.HttpFetcher;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.ParamEncoder;
import com.norvetor.veldezo.utils.SdkConfig;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMTools;
import com.norvetor.veldezo.utils.WMUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 下载更多游戏列表，缓存到 baseDir + 包名 + "/game.json"，版本未变时保留缓存
 */
public final class AdvertDownloadTask extends WeakAsyncTask {
	/** 记录 game.json 版本的文件 */
	private static final String VERSION_FILE = "game_ver";
	private Context appContext;
	private OnCallBackListener listener;

	public AdvertDownloadTask(Activity activity, OnCallBackListener listener) {
		super(activity);
		this.appContext = activity.getApplicationContext();
		this.listener = listener;
	}

	private String requestList(String host, int version) {
		// idx is the current time in milliseconds, so no two request URLs are alike.
		String params = "app_id=" + WMUtils.getAppId(appContext) + "&channel="
				+ WMManager.getInstance(appContext).getSdkInitInfo().getExtStr() + "&version=" + version
				+ "&platform=" + WMTools.getPlatform(appContext) + "&idx=" + System.currentTimeMillis();
		HttpEntity entity = HttpFetcher.fetchEntity(appContext,
				host + "/action/advert/gameList?p=" + urlEncode(ParamEncoder.encode(params), "utf-8"));
		if (entity == null) {
			return null;
		}
		try {
			return EntityUtils.toString(entity, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Object runInBackground(Object target) {
		// The stored version is read first, because it is both sent to the server and compared
		// with the answer.
		int version = WMManager.getInstance(appContext).getVerFromSD(VERSION_FILE);
		String result = requestList(SdkConfig.advHost, version);
		// The backup is asked when the first answer is empty or its status is not 1; the backup's
		// answer then decides the status.
		if (TextUtils.isEmpty(result) || SdkConfig.parseStatus(result) != 1) {
			// 主机失败时用备用主机
			result = requestList(SdkConfig.advHostBackup, version);
		}
		int status = TextUtils.isEmpty(result) ? -1 : SdkConfig.parseStatus(result);
		if (status == 1) {
			int newVersion = SdkConfig.parseVersion(result);
			File file = new File(WMManager.baseDir + appContext.getPackageName(), "game.json");
			// Example: stored version 3 and an answer with version 4 rewrite game.json and store
			// 4. Version 3 again with game.json present leaves both alone. A deleted game.json is
			// written back even when the version is unchanged.
			if (newVersion != version || !file.exists()) {
				WMTools.writeTxtFile(file, result);
				WMManager.getInstance(appContext).setVerToSD(VERSION_FILE, newVersion);
			}
		}
		WMLogger.d("advert list status:" + status);
		return Integer.valueOf(status);
	}

	@Override
	protected void deliverResult(Object target, Object result) {
		// The listener gets the status as its code and null data.
		listener.callback(((Integer) result).intValue(), null);
	}
}
