package com.norvetor.veldezo.utils;

import android.text.TextUtils;
import android.util.Log;

/***
<p>
日志输出工具，可通过config配置tag和输出等级。<br>
</p>

<p>
输出格式：<br>
【类名】 日志内容<br>
</p>
 * 
 */
public class WMLogger {

	/**
	 * Levels ascend; a message prints when level is at or below its own level. LEVEL_NO (4) is
	 * above LEVEL_E, so it silences everything.
	 */
	public static final int LEVEL_D = 0;
	public static final int LEVEL_I = 1;
	public static final int LEVEL_W = 2;
	public static final int LEVEL_E = 3;
	
	/***
	 * 不输出任何日志的等级
	 */
	public static final int LEVEL_NO = 4;
	
	private static String tag = "WMLogger";
	
	/***log输出等级配置*/
	private static int level = LEVEL_I;
	
	/***
	 * 把日志信息格式化，在开头加上来源对象的Class标志
	 * @param clazz Class
	 * @param msg String
	 * @return String
	 */
	private static String buildMessage(Class clazz, String msg){
		StringBuffer strBuffer = new StringBuffer();
		// For example, class Foo and message "hi" give "【Foo】 hi".
		strBuffer.append("【").append(clazz.getSimpleName()).append("】 ").append(msg);
		return strBuffer.toString();		
	}
	
	/***
	 * 配置日志输出设置
	 * @param innerTag String
	 * @param logLevel int
	 */
	public static void config(String innerTag, int logLevel){
		// Any int is accepted; values above 4 also silence all output.
		tag = innerTag;
		level = logLevel;
	}
	
	/***
	 * 配置日志输出设置
	 * @param innerTag String
	 * @param inclDebugMsg boolean debug日志是否显示
	 */
	public static void config(String innerTag, boolean inclDebugMsg){
		tag = innerTag;
		// false gives LEVEL_I, so warnings and errors are still shown.
		level = (inclDebugMsg ? LEVEL_D : LEVEL_I);
	}
	
	/***
	 * 仅启用/禁用debug日志输出功能
	 * @param inclDebugMsg boolean true启用debug日志输出，默认是禁用
	 */
	public static void config(boolean inclDebugMsg){
		level = (inclDebugMsg ? LEVEL_D : LEVEL_I);
	}
	
	/***
	 * @see android.util.Log.d() 增强版（快速自定义tag），为开发环境更友好。
	 * @param msg String
	 */
	public static void d(String msg){
		// Empty or null messages are reported as a warning instead of being printed.
		if(TextUtils.isEmpty(msg)){
			w(WMLogger.class, "Log.d msg is null");
		}
		else{
			if(level<=LEVEL_D) Log.d(tag, msg);
		}
	}
	
	/***
	 * @see WMLogger#d(String)
	 * @param msg String
	 * @param clazz Class
	 */
	public static void d(Class clazz, String msg){
		// The level is checked before building the string so that suppressed calls cost nothing.
		if(level<=LEVEL_D) d(buildMessage(clazz, msg));
	}
	
	/***
	 * @see android.util.Log.e() 增强版（快速自定义tag），为开发环境更友好。
	 * @param msg String
	 */
	public static void e(String msg){
		if(TextUtils.isEmpty(msg)){
			w(WMLogger.class, "Log.e msg is null");
		}
		else{
			if(level<=LEVEL_E) Log.e(tag, msg);
		}
	}
	
	/***
	 * @see WMLogger#e(String)
	 * @param msg String
	 * @param clazz Class
	 */
	public static void e(Class clazz, String msg){
		if(level<=LEVEL_E) e(buildMessage(clazz, msg));
	}
	
	/***
	 * 返回当前输出配置
	 * @return int
	 */
	public static int getLevelConfig(){
		return level;
	}
	
	/***
	 * @see android.util.Log.i() 增强版（快速自定义tag），为开发环境更友好。
	 * @param msg String
	 */
	public static void i(String msg){
		if(TextUtils.isEmpty(msg)){
			w(WMLogger.class, "Log.i msg is null");
		}
		else{
			if(level<=LEVEL_I) Log.i(tag, msg);
		}
	}
	
	/***
	 * @see WMLogger#i(String)
	 */
	public static void i(Class clazz, String msg){
		if(level<=LEVEL_I) i(buildMessage(clazz, msg));
	}
	
	/***
	 * @see android.util.Log.w() 增强版（快速自定义tag），为开发环境更友好。
	 * @param msg String
	 */
	public static void w(String msg){
		if(TextUtils.isEmpty(msg)){
			// An empty message here recurses with a non-empty text, so the recursion ends after
			// one step.
			w(WMLogger.class, "Log.w msg is null");
		}
		else{
			if(level<=LEVEL_W) Log.w(tag, msg);
		}
	}
	
	/***
	 * @see WMLogger#w(String)
	 */
	public static void w(Class clazz, String msg){
		if(level<=LEVEL_W) w(buildMessage(clazz, msg));
	}
}
