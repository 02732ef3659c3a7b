/*
 * Holds one promoted game and builds it from a JSON object. fromJson reads every field with
 * org.json's strict getters. A missing key throws JSONException, and so does a value that getInt
 * or getLong cannot convert, so no part-filled object is returned. Only picUrls can be changed
 * after parsing.
 */
package com.norvetor.veldezo.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广游戏（更多游戏列表中的一项）
 */
public final class AdvertInfo implements Serializable {

	private int id;
	private String title;
	private String packageName;
	/** 游戏类型 */
	private int category;
	/** 显示用的大小，如 "1.2M" */
	private String size;
	/** 字节数 */
	private long fileSize;
	/** 星级 0..10 */
	private int star;
	private String iconUrl;
	private String thumbUrl;
	/**
	 * Starts empty for each new object, so fromJson's appends leave exactly the array's URLs, in
	 * order.
	 */
	private ArrayList<String> picUrls = new ArrayList<String>();
	private String intro;
	/** 下载地址模板，含 advertId={}、imei={}、platform={}、version={} */
	private String downloadUrl;
	private int versionCode;

	public static AdvertInfo fromJson(JSONObject json) throws JSONException {
		AdvertInfo info = new AdvertInfo();
		info.id = json.getInt("id");
		info.title = json.getString("title");
		info.packageName = json.getString("packageName");
		info.category = json.getInt("category");
		info.size = json.getString("size");
		info.fileSize = json.getLong("fileSize");
		info.star = json.getInt("star");
		info.iconUrl = json.getString("iconUrl");
		info.thumbUrl = json.getString("thumbUrl");
		// An empty picUrls array leaves the list empty; a missing one throws.
		JSONArray pics = json.getJSONArray("picUrls");
		for (int i = 0; i < pics.length(); i++) {
			info.picUrls.add(pics.getString(i));
		}
		info.intro = json.getString("intro");
		info.downloadUrl = json.getString("downloadUrl");
		info.versionCode = json.getInt("versionCode");
		return info;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getCategory() {
		return category;
	}

	public String getSize() {
		return size;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getStar() {
		return star;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	/**
	 * Returns the internal list itself, so a caller that edits it changes this object.
	 */
	public ArrayList<String> getPicUrls() {
		return picUrls;
	}

	public String getIntro() {
		return intro;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
