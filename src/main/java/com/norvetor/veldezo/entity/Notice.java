/*
 * Plain notice record with id, title, time and a read flag, built from JSON by parseList and
 * copied field by field by clone.
 */
package com.norvetor.veldezo.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class Notice {
	/** 公告ID */
	public int noticeId = -1;
	/** 公告名称 */
	public String noticeTitle;
	/** 时间 */
	public long noticeTime;
	public boolean read = false;
	
	public Notice(){
	}
	
	/**
	 * Builds one Notice per array element from its noticeId, noticeTitle and noticeTime; an
	 * element missing a key or holding the wrong type is logged and skipped, so the list can be
	 * shorter than the array, and read stays false for every parsed entry.
	 */
	public static ArrayList<Notice> parseList(JSONArray array){
		ArrayList<Notice> noticeList = new ArrayList<Notice>();
		Notice notice = null;
		for (int i = 0; i < array.length(); i++) {
			notice = new Notice();
			try {
				// The notice is added only after all three values have been read.
				notice.noticeId = array.getJSONObject(i).getInt("noticeId");
				notice.noticeTitle = array.getJSONObject(i).getString("noticeTitle");
				notice.noticeTime = array.getJSONObject(i).getLong("noticeTime");
				noticeList.add(notice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return noticeList;
	}
	
	/**
	 * Returns a new Notice with all four fields copied, built directly rather than through
	 * Object.clone.
	 */
	public Object clone() {
		Notice notice=new Notice();
		notice.noticeId=noticeId;
		notice.noticeTitle=noticeTitle;
		notice.noticeTime=noticeTime;
		notice.read=read;
		return notice;
	}
}
