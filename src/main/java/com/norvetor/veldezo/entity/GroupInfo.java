/*
 * Mutable holder for one group entry with a title, an integer type and a count.
 */
package com.norvetor.veldezo.entity;

public final class GroupInfo {
	
	/**
	 * Class-level string shared by every instance, separate from any one group's fields.
	 */
	public static String userCenterName = "user_center";
	
	private String title;
	private int type;
	private int count;
	
	public String getTitle() {
		return title;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getType() {
		return type;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public int getCount() {
		return count;
	}
	
}
