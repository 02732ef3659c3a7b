/*
 * Static helpers for the SDK, falling into three groups. The first reads device and network facts
 * from Android system services. The second checks account, password, email and digit strings,
 * reporting failures through a shared toast. The third keeps a per-user file of read message ids.
 * Several lookups prefer SdkConfig values once SdkConfig.configLoaded is true, and otherwise fall
 * back to WMManager, the manifest or AppConfig. The read-message file path includes getCHANNEL_ID,
 * so writer and reader find the same file only when the channel id resolves the same way for both.
 */
package com.norvetor.veldezo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvetor.sdk.WMManager;
import com.norvetor.veldezo.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WMUtils {

	/**
	 * Accepts only strings of 10 to 20 characters made entirely of digits. The length check runs
	 * first, so "123" fails before the pattern is tried. A null number throws.
	 */
	public static boolean checkLegal(String number) {
		if (number.length() < 10 || number.length() > 20) {
			return false;
		}
		return Pattern.compile("[0-9]*").matcher(number).matches();
	}

	public static String getAppId(Context context) {
		return SdkConfig.configLoaded ? SdkConfig.appId : WMManager.getInstance(context).getSdkInitInfo().getAppid();
	}

	/**
	 * @return 返回渠道号
	 */
	public static String getCHANNEL_ID(Context context) {
		// Returns null when context is null or the meta-data lookup fails. If the manifest has no
		// meta-data bundle, the NullPointerException is caught. A missing channel_id key reads as
		// 0 and returns "0".
		if (context == null) {
			WMLogger.e("getCHANNEL_ID context = null");
		} else
			try {
				if (SdkConfig.configLoaded) {
					return SdkConfig.channelId;
				}
				ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				return String.valueOf(applicationInfo.metaData.getInt("channel_id"));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				WMLogger.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
			} catch (NullPointerException e) {
				e.printStackTrace();
				WMLogger.e("Failed to load meta-data, NullPointer: " + e.getMessage());
			}
		return null;

	}

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// A null or empty device id is returned as an empty string rather than null.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "";
		}
		return deviceId;
	}

	/**
	 * 判断当前的网络状态
	 */
	public static boolean getIsWifi(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getNetType(Context context) {
		String result = "wifi";
		// Any non-Wi-Fi state, including no connection at all, is labelled by matching the SIM
		// operator code against the listed prefixes. An unmatched code gives the unknown label.
		if (!getIsWifi(context)) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = telephonyManager.getSimOperator();
			if (simOperator.startsWith("46000") || simOperator.startsWith("46002")) {
				result = "gprs+中国移动";
			} else if (simOperator.startsWith("46001")) {
				result = "gprs+中国联通";
			} else if (simOperator.startsWith("46003")) {
				result = "gprs+中国电信";
			} else {
				result = "gprs+未知";
			}
		}
		return result;
	}

	public static String getPhoneBrand(Context context) {
		return Build.BRAND;
	}

	public static String getPhoneMac(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	public static String getPhoneModel(Context context) {
		return Build.MODEL;
	}

	public static String getPhoneNum(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phonenum = telephonyManager.getLine1Number();
		if (TextUtils.isEmpty(phonenum)) {
			phonenum = "not phone num";
		}
		return phonenum;
	}

	public static int getPhoneType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type = tm.getPhoneType();
		// Maps the telephony type to the SDK's codes: CDMA to 1, GSM to 0, and none or any other
		// type to -1.
		if (type == TelephonyManager.PHONE_TYPE_CDMA) {
			return 1;
		} else if (type == TelephonyManager.PHONE_TYPE_GSM) {
			return 0;
		} else if (type == TelephonyManager.PHONE_TYPE_NONE) {
			return -1;
		}
		return -1;
	}

	public static String getPsdnIp() { // 获取IP
		try {
			// Walks interfaces and their addresses in enumeration order and returns the first IPv4
			// address that is not loopback. No match, or any exception, gives an empty string.
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface ni = en.nextElement();
				Enumeration<InetAddress> enIp = ni.getInetAddresses();
				while (enIp.hasMoreElements()) {
					InetAddress inetAddress = enIp.nextElement();
					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * 获取状态栏高度
	 */

	public static int getStatusBarHeight(Context context) {
		Class<?> dimenClass = null;
		Object dimen = null;
		Field field = null;
		int resourceId = 0, statusBarHeight = 0;
		try {
			// Reads the internal status_bar_height resource id by reflection and converts it to
			// pixels. If the class or field is absent, or any step throws, the height stays 0.
			dimenClass = Class.forName("com.android.internal.R$dimen");
			dimen = dimenClass.newInstance();
			field = dimenClass.getField("status_bar_height");
			resourceId = Integer.parseInt(field.get(dimen).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;

	}

	public static int getStatusCode(String jsonStr) {
		int status = -1;
		try {
			// Reads the "status" key, unlike SdkConfig.parseStatus, which reads "s". A result of
			// -1 means the text was not JSON or lacked the key.
			status = new JSONObject(jsonStr).getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	public static StringBuilder getUserReadedMsgId(String userId, Context context) {
		String readedStr = "";
		// The file holds the comma-terminated ids appended by setUserReadedMsgId, for example
		// "3,7,". A missing file yields an empty builder.
		File f = new File(WMManager.baseDir + context.getPackageName() + "/" + WMUtils.getCHANNEL_ID(context) + "_" + userId + "readedMsg");
		if (f.exists()) {
			readedStr = WMTools.readTxtFile(f);
			WMLogger.w("---->" + readedStr);
		}
		return new StringBuilder(readedStr);
	}

	public static String getWIfiIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return "0";
		}
		// The address comes back as its raw int in decimal, not in dotted form; getlocalip does
		// that conversion.
		return wifiInfo.getIpAddress() + "";
	}

	public static String getWXAppId(Context context) {
		return SdkConfig.configLoaded && SdkConfig.wxAppId != null ? SdkConfig.wxAppId : AppConfig.appId;
	}

	public static String getlocalip(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		if (ipAddress == 0) {
			return null;
		}
		return ((ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "."
				+ ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff));
	}

	/**
	 * 检查账号
	 */
	public static boolean isAccount(Context context, String account) {
		// Checks stop at the first failure, each with its own toast, in this order: empty,
		// characters, length 6 to 50, then a leading digit. The matchers are created before the
		// empty check, so a null account throws instead of showing a message.
		alnumPattern = Pattern.compile("^[a-zA-Z-0-9]+$");
		// matches() tests the whole string, so only a first character that is not a digit passes:
		// "a12345" passes and "1abcde" fails.
		leadingDigitPattern = Pattern.compile("[^0-9](.)*");
		Matcher alnumMatcher = alnumPattern.matcher(account);
		Matcher leadingDigitMatcher = leadingDigitPattern.matcher(account);
		if (TextUtils.isEmpty(account)) {
			showMsg(context, "账号不能为空");
			return false;
		}
		if (!alnumMatcher.matches()) {
			showMsg(context, "账号只能为数字或者字母或下划线");
			return false;
		} else {
			if (account.length() > 50 || account.length() < 6) {
				showMsg(context, "账号长度只能为6~50");
				return false;
			} else {
				if (!leadingDigitMatcher.matches()) {
					showMsg(context, "账号不能以数字开头，请重新输入");
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isEmail(String email) {
		if (TextUtils.isEmpty(email))
			return false;
		return emailPattern.matcher(email).matches();
	}

	/**
	 * 检查密码
	 */
	public static boolean isPassword(Context context, String password) {
		// A password must be 6 to 16 ASCII letters or digits. The empty check comes before the
		// character check, so an empty string gets the emptiness message.
		alnumPattern = Pattern.compile("^[a-zA-Z0-9]+$");
		Matcher alnumMatcher = alnumPattern.matcher(password);
		if (TextUtils.isEmpty(password)) {
			showMsg(context, "密码不能为空");
			return false;
		}
		if (!alnumMatcher.matches()) {
			showMsg(context, "密码只能为数字或者字母或下划线");
			return false;
		}
		if (password.length() > 16 || password.length() < 6) {
			showMsg(context, "密码长度只能为6~16");
			return false;
		}
		return true;
	}

	/**
	 * Runs the same sequence of checks as isAccount, but allows only letters and digits and a
	 * length of 4 to 20.
	 */
	public static boolean isSecAccount(Context context, String account) {
		alnumPattern = Pattern.compile("^[a-zA-Z0-9]+$");
		leadingDigitPattern = Pattern.compile("[^0-9](.)*");
		Matcher alnumMatcher = alnumPattern.matcher(account);
		Matcher leadingDigitMatcher = leadingDigitPattern.matcher(account);
		if (TextUtils.isEmpty(account)) {
			showMsg(context, "账号不能为空");
			return false;
		}
		if (!alnumMatcher.matches()) {
			showMsg(context, "账号只能为数字或者字母");
			return false;
		} else {
			if (account.length() > 20 || account.length() < 4) {
				showMsg(context, "账号长度只能为4~20");
				return false;
			} else {
				if (!leadingDigitMatcher.matches()) {
					showMsg(context, "账号不能以数字开头，请重新输入");
					return false;
				}
			}
		}
		return true;
	}

	public static void setUserReadedMsgId(String userId, int msgId, Context context) {
		// Negative ids are ignored. Each call appends the id and a comma at the file's current
		// end, creating parent folders and the file when they are absent. Ids accumulate, and
		// duplicates are kept.
		if (msgId < 0)
			return;
		String msgIdStr = msgId + ",";
		File f = new File(WMManager.baseDir + context.getPackageName() + "/" + WMUtils.getCHANNEL_ID(context) + "_" + userId + "readedMsg");
		try {
			long start = 0;
			if (!f.exists()) {
				if (!f.getParentFile().exists()) {
					if (f.getParentFile().mkdirs()) {
						f.createNewFile();
					}
				} else {
					f.createNewFile();
				}
			} else {
				start = f.length();
			}
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			try {
				raf.seek(start);
				raf.write(msgIdStr.getBytes());
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static Toast toast;

	public static void showMsg(Context context, String msg) {
		// One Toast is shared by all calls. Later messages replace the text of the first Toast
		// created, which keeps the context it was made with.
		if (toast == null) {
			toast = Toast.makeText(context,
					msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * The local part is runs of letters or digits, each optionally followed by one of -, |, . or
	 * _, and it ends in a letter or digit. The domain needs at least one dot and a final label of
	 * two or more letters.
	 */
	private static final Pattern emailPattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\._]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
	private static Pattern alnumPattern;
	private static Pattern leadingDigitPattern;

}
