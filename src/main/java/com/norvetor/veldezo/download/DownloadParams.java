/*
 * Carries everything one download needs, from URL and target directory to resume offset and reward
 * settings. It is Serializable so it can travel in an Intent.
 */
package com.norvetor.veldezo.download;

import java.io.File;
import java.io.Serializable;

/**
 * 下载参数,随Intent传递(DownloadActivity续传/安装)
 */
public final class DownloadParams implements Serializable {
	/**
	 * A fixed value, so a copy written into an Intent reads back as the same class version.
	 */
	private static final long serialVersionUID = 1L;

	public int point; // 资源编号,-1为自身更新
	public int isis; // PendingIntent的请求码
	public String url;
	public String notifyFileName;
	public String packageName;
	public File fileDir;
	public int startPos;
	public String message;
	public String toastMsg;
	public int expType;
	public int expTime;
	public int expReward;
	public int condition;
	public boolean isNeedActive;
	/**
	 * notificationID, rate and filename are not set by the constructor; they stay 0, 0 and null
	 * until their setters run.
	 */
	private int notificationID;
	private long rate;
	private String filename;

	public DownloadParams(int point, DownloadType type, int isis, String url, String notifyFileName,
			String packageName, File fileDir, int startPos, String message, String toastMsg, int expType,
			long fileSize, float star, int versionCode, String iconUrl, int condition, boolean isNeedActive) {
		this.point = point;
		this.isis = isis;
		this.url = url;
		this.notifyFileName = notifyFileName;
		this.packageName = packageName;
		this.fileDir = fileDir;
		this.startPos = startPos;
		this.message = message;
		this.toastMsg = toastMsg;
		this.expType = expType;
		this.condition = condition;
		this.isNeedActive = isNeedActive;
	}

	public int getNotificationID() {
		return notificationID;
	}

	public void setNotificationID(int notificationID) {
		this.notificationID = notificationID;
	}

	public long getRate() {
		return rate;
	}

	public void setRate(long rate) {
		this.rate = rate;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
