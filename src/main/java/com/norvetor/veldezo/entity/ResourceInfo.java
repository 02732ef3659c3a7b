/*
 * Mutable description of a downloadable resource: name, source URL, storage path, version and
 * integer state, plus a loaded flag.
 */
package com.norvetor.veldezo.entity;

public final class ResourceInfo {

	private String name;
	/** 下载路径 */
	private String url;
	/** 存放路径 */
	private String filePath;
	/** 版本 */
	private String version;
	/** 状态 */
	private int state;
	/** 是否加载完成 */
	private boolean loaded = false;
	
	
	public String getName() {
		return name;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * Sets loaded to true; nothing in this class sets it back to false.
	 */
	public void markLoaded(){
		loaded = true;
	}
}
