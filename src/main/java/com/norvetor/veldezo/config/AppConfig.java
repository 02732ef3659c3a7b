/*
 * Holds one mutable static app ID that any code can read or overwrite.
 */
package com.norvetor.veldezo.config;

/**
 * 应用配置文件
 */
public final class AppConfig {
	public static String appId = "YOUR_WECHAT_APP_ID";
}
