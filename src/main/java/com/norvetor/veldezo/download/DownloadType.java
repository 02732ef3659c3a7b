/*
 * One constant, Normal, is the only download kind defined.
 */
package com.norvetor.veldezo.download;

/**
 * 下载类型
 */
public enum DownloadType {
	Normal
}
