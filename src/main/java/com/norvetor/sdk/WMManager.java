/*
 * A single shared instance implements the ISDKManager entry points (init, login, logout, pay,
 * float window, destroy) and holds the session state that other SDK screens read back: current
 * user, last payment request, init info, orientation and message tips. sdkInit first checks that
 * the required activities, service and receiver are declared, then checks permissions. It reports
 * the first one missing through the init listener and a dialog or toast, and starts InitTask only
 * when both checks pass. Login, logout and pay start SDK activities through the stored application
 * context. Most remaining members read or write the private "TwConfig" SharedPreferences file,
 * including a JSON list of saved accounts. getInstance must run before any member that uses
 * appContext.
 */
package com.norvetor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayActivity;
import com.veldezo.ISDKManager;
import com.veldezo.entity.GameRoleInfo;
import com.veldezo.entity.SDKInitInfo;
import com.veldezo.entity.SDKLoginInfo;
import com.veldezo.entity.SDKPaymentInfo;
import com.unionpay.uppay.PayActivity;
import com.norvetor.veldezo.download.DownloadActivity;
import com.norvetor.veldezo.download.InstallApkReceiver;
import com.norvetor.veldezo.entity.AccoutPwdInfo;
import com.norvetor.veldezo.entity.GroupInfo;
import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.image.ImageManager;
import com.norvetor.veldezo.init.InitTask;
import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.AccountJsonUtils;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMOrientation;
import com.norvetor.veldezo.utils.WMStatusCode;
import com.norvetor.veldezo.utils.WMTools;
import com.norvetor.veldezo.utils.WMUtils;
import com.norvetor.veldezo.widget.FloatWindowMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WMManager implements ISDKManager {
	/**
	 * Appending "/." to the external storage root makes every directory built on it hidden by
	 * name. For example, downloadDir becomes "<root>/.wmsdk/download", and the version files of
	 * setVerToSD and getVerFromSD sit under "<root>/.<package name>/".
	 */
	public static String baseDir = Environment.getExternalStorageDirectory().getPath() + "/.";
	public static String downloadDir = baseDir + "wmsdk/download";
	private static WMManager instance = null;
	private static Context appContext;
	/**
	 * Raw list of package name Strings taken from the APKs in downloadDir; getIsDone rebuilds it
	 * on every call that finds files.
	 */
	private static ArrayList donePackages = new ArrayList();
	public boolean initialized = false;
	public String extraText = "";
	/**
	 * Set by sdkFloat to the opposite of its show flag and by setExitFloat; read back through
	 * getExitFloat.
	 */
	private boolean exitFloat = false;
	private boolean canCheckWechatPay = false;
	private InitTask initTask;
	private ImageManager imageManager;
	private boolean openMoreGame;
	private SDKInitInfo sdkInitInfo = new SDKInitInfo();
	/**
	 * Never replaced in the shown code, only reset; a non-null getAccount() is the test sdkFloat
	 * and sdkLogin use for "a user is signed in".
	 */
	private LoginInfo curUserInfo = new LoginInfo();
	private SDKPaymentInfo paymentInfo = new SDKPaymentInfo();
	/**
	 * Stored as the int value of a WMOrientation, starting as portrait; setOrientation converts
	 * the enum on the way in.
	 */
	private int orientation = WMOrientation.PORTRAIT.getValue();
	private boolean backMode = false;
	/**
	 * Keyed by GroupInfo title, so a later tip with the same title replaces the earlier one.
	 */
	private HashMap msgTips;
	private PackageManager packageManager;
	private String tempUrl;

	/**
	 * mkdirs can fail, for example when external storage is not writable, so the second exists()
	 * check decides between the hidden logo directory and the app cache directory for the image
	 * cache.
	 */
	private WMManager(Context context) {
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.wmlogo");
		if (!file.exists()) {
			file.mkdirs();
		}
		if (file.exists()) {
			imageManager = new ImageManager(context, file);
		} else {
			imageManager = new ImageManager(context, context.getCacheDir());
		}
		msgTips = new HashMap();
	}

	/**
	 * Removes both the small and the big floating window through the context held by the current
	 * init info; callers run it before recreating a window or when a session ends.
	 */
	private void removeFloatViews() {
		WMLogger.d(getClass(), "removeView");
		FloatWindowMgr.removeSmallWindow(sdkInitInfo.getContext());
		FloatWindowMgr.removeBigWindow(sdkInitInfo.getContext());
	}

	/**
	 * appContext is overwritten on every call, even after the instance exists, so each method that
	 * reads appContext uses the context from the most recent caller. The constructor runs only on
	 * the first call, and synchronization keeps concurrent first calls from building two
	 * instances.
	 */
	public static synchronized WMManager getInstance(Context context) {
		appContext = context;
		if (instance == null) {
			instance = new WMManager(appContext);
		}
		return instance;
	}

	@Override
	public void sdkDestroy() {
		curUserInfo.reset();
		removeFloatViews();
		Intent intent = new Intent(appContext, WMFloatService.class);
		appContext.stopService(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void sdkFloat(boolean isSow) {
		exitFloat = !isSow;
		removeFloatViews();
		if (isSow && curUserInfo.getAccount() != null) {
			FloatWindowMgr.createSmallWindow(sdkInitInfo.getContext());
		}
	}

	@Override
	public void sdkInit(SDKInitInfo sdkInitInfo) {
		final Context context = sdkInitInfo.getContext();
		this.sdkInitInfo = sdkInitInfo;

		// Verify that every required component is declared in the manifest
		String message = null;
		PackageManager manager = appContext.getPackageManager();

		if (manager.resolveActivity(new Intent(appContext, WMLoginActivity.class), 0) == null) {
			message = WMLoginActivity.class.getName();
			WMLogger.e(WMLoginActivity.class.getName() + "\u672a\u58f0\u660e");
		} else if (manager.resolveActivity(new Intent(appContext, WMActionActivity.class), 0) == null) {
			message = WMActionActivity.class.getName();
			WMLogger.e(WMActionActivity.class.getName() + "\u672a\u58f0\u660e");
		} else if (manager.resolveActivity(new Intent(appContext, WMPayActivity.class), 0) == null) {
			message = WMPayActivity.class.getName();
			WMLogger.e(WMPayActivity.class.getName() + "\u672a\u58f0\u660e");
		} else if (manager.resolveActivity(new Intent(appContext, WMApkDetailActivity.class), 0) == null) {
			message = WMApkDetailActivity.class.getName();
			WMLogger.e(WMApkDetailActivity.class.getName() + "\u672a\u58f0\u660e");
		} else if (manager.resolveActivity(new Intent(appContext, WMHistoryActivity.class), 0) == null) {
			message = WMHistoryActivity.class.getName();
			WMLogger.e(WMHistoryActivity.class.getName() + "\u672a\u58f0\u660e");
		} else if (manager.resolveActivity(new Intent(appContext, WMDialogActivity.class), 0) == null) {
			message = WMDialogActivity.class.getName();
			WMLogger.e(WMDialogActivity.class.getName() + "\u672a\u58f0\u660e");
		} else if (manager.resolveActivity(new Intent(appContext, WMMainActivity.class), 0) == null) {
			message = WMMainActivity.class.getName();
			WMLogger.e(WMMainActivity.class.getName() + "\u672a\u58f0\u660e");
		} else if (manager.resolveActivity(new Intent(appContext, DownloadActivity.class), 0) == null) {
			message = DownloadActivity.class.getName();
			WMLogger.e(DownloadActivity.class.getName() + "\u672a\u58f0\u660e");
		} else if (manager.resolveActivity(new Intent(appContext, H5PayActivity.class), 0) == null) {
			message = H5PayActivity.class.getName();
			WMLogger.e(H5PayActivity.class.getName() + "\u672a\u58f0\u660e");
		} else if (manager.resolveActivity(new Intent(appContext, PayActivity.class), 0) == null) {
			message = PayActivity.class.getName();
			WMLogger.e(PayActivity.class.getName() + "\u672a\u58f0\u660e");
		} else if (manager.resolveService(new Intent(appContext, WMFloatService.class), 0) == null) {
			message = WMFloatService.class.getName();
			WMLogger.e(WMFloatService.class.getName() + "\u672a\u58f0\u660e");
		} else {
			// The receiver check runs only once every activity and the service resolve. It builds
			// a PACKAGE_ADDED broadcast aimed at this app's own package and looks for
			// InstallApkReceiver by class name among the matches. MATCH_DISABLED_COMPONENTS lets a
			// declared but disabled receiver still count as declared.
			Intent installApkIntent = new Intent();
			installApkIntent.setAction("android.intent.action.PACKAGE_ADDED");
			installApkIntent.setPackage(appContext.getPackageName());
			installApkIntent.setData(Uri.parse("package:" + appContext.getPackageName()));
			List receivers = manager.queryBroadcastReceivers(installApkIntent, PackageManager.MATCH_DISABLED_COMPONENTS);
			boolean receiverDeclared = false;
			for (Iterator iterator = receivers.iterator(); iterator.hasNext();) {
				ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
				if (InstallApkReceiver.class.getName().equals(resolveInfo.activityInfo.name)) {
					receiverDeclared = true;
					break;
				}
			}
			if (!receiverDeclared) {
				WMLogger.e(InstallApkReceiver.class.getName() + "\u672a\u58f0\u660e");
				message = InstallApkReceiver.class.getName();
			}
		}

		// A missing component is reported as INIT_COMPONENTS. A dialog is shown only when the
		// context is an Activity, which can host a window; any other context gets a long toast.
		// The return skips the permission checks and InitTask.
		if (message != null) {
			sdkInitInfo.getSdkListener().onInit(WMStatusCode.INIT_COMPONENTS);
			if (context instanceof Activity) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("\u9519\u8bef");
				builder.setMessage("\u8bf7\u6dfb\u52a0:" + message + "\u58f0\u660e");
				builder.setPositiveButton("\u786e\u5b9a", null);

				builder.show();
			} else {
				Toast.makeText(context, "\u8bf7\u6dfb\u52a0:" + message + "\u58f0\u660e", Toast.LENGTH_LONG).show();
			}
			return;
		}

		// Permissions are checked in a fixed order and only the first one denied is reported, so a
		// build missing several needs one init call per missing permission to list them all.
		message = null;
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();

		if (packageManager.checkPermission("android.permission.INTERNET", packageName) == PackageManager.PERMISSION_DENIED) {
			WMLogger.e("android.permission.INTERNET" + "\u6743\u9650\u672a\u6dfb\u52a0");
			message = "android.permission.INTERNET";
		} else if (packageManager.checkPermission("android.permission.READ_PHONE_STATE", packageName) == PackageManager.PERMISSION_DENIED) {
			WMLogger.e("android.permission.READ_PHONE_STATE" + "\u6743\u9650\u672a\u6dfb\u52a0");
			message = "android.permission.READ_PHONE_STATE";
		} else if (packageManager.checkPermission("android.permission.ACCESS_WIFI_STATE", packageName) == PackageManager.PERMISSION_DENIED) {
			WMLogger.e("android.permission.ACCESS_WIFI_STATE" + "\u6743\u9650\u672a\u6dfb\u52a0");
			message = "android.permission.ACCESS_WIFI_STATE";
		} else if (packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", packageName) == PackageManager.PERMISSION_DENIED) {
			WMLogger.e("android.permission.ACCESS_NETWORK_STATE" + "\u6743\u9650\u672a\u6dfb\u52a0");
			message = "android.permission.ACCESS_NETWORK_STATE";
		} else if (packageManager.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", packageName) == PackageManager.PERMISSION_DENIED) {
			WMLogger.e("android.permission.SYSTEM_ALERT_WINDOW" + "\u6743\u9650\u672a\u6dfb\u52a0");
			message = "android.permission.SYSTEM_ALERT_WINDOW";
		} else if (packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName) == PackageManager.PERMISSION_DENIED) {
			WMLogger.e("android.permission.WRITE_EXTERNAL_STORAGE" + "\u6743\u9650\u672a\u6dfb\u52a0");
			message = "android.permission.WRITE_EXTERNAL_STORAGE";
		} else if (packageManager.checkPermission("android.permission.GET_TASKS", packageName) == PackageManager.PERMISSION_DENIED) {
			WMLogger.e("android.permission.GET_TASKS" + "\u6743\u9650\u672a\u6dfb\u52a0");
			message = "android.permission.GET_TASKS";
		}

		if (message != null) {
			sdkInitInfo.getSdkListener().onInit(WMStatusCode.INIT_PERMISSION);

			if (context instanceof Activity) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("\u9519\u8bef");
				builder.setMessage("\u8bf7\u6dfb\u52a0:" + message + "\u6743\u9650");
				builder.setPositiveButton("\u786e\u5b9a", null);
				builder.show();
			} else {
				Toast.makeText(context, "\u8bf7\u6dfb\u52a0:" + message + "\u6743\u9650", Toast.LENGTH_LONG).show();
			}

			return;
		}
		// An empty extension string is filled with the channel id from WMUtils before the app id
		// check, so InitTask always receives one of the two.
		if (TextUtils.isEmpty(this.sdkInitInfo.getExtStr())) {
			this.sdkInitInfo.setExtStr(WMUtils.getCHANNEL_ID(appContext));
		}
		// Without an app id the listener gets fail_appid_null and no InitTask starts; a non-empty
		// id is saved to preferences before the task runs.
		if (TextUtils.isEmpty(this.sdkInitInfo.getAppid())) {
			WMLogger.d("appId is null");
			sdkInitInfo.getSdkListener().onInit(WMStatusCode.fail_appid_null);
		} else {
			// kept for the push service, which a later alarm may start in a fresh process
			appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE).edit().putString("appId", this.sdkInitInfo.getAppid()).commit();
			// InitTask takes the init context as an Activity, so the context given to sdkInit
			// needs to be one for this branch.
			this.initTask = new InitTask((Activity) context, this.sdkInitInfo);
			this.initTask.execute();
		}
	}

	@Override
	public void sdkLogin(SDKLoginInfo sdkLoginInfo) {
		// An account left over from an earlier session is logged, cleared and its floating windows
		// removed, so the auto-login screen starts from an empty user.
		if ((curUserInfo != null) && (curUserInfo.getAccount() != null)) {
			WMLogger.w("the old data not release:" + this.curUserInfo.toString());
			curUserInfo.reset();
			removeFloatViews();
		}

		WMLoginActivity.launchAutoLogin(sdkLoginInfo.getActivity());
	}

	@Override
	public void sdkLogout() {
		// Clears the user and the floating windows, then opens the login screen with autoLogin set
		// to false.
		curUserInfo.reset();
		removeFloatViews();
		Intent intent = new Intent(appContext, WMLoginActivity.class);
		intent.putExtra("autoLogin", false);
		appContext.startActivity(intent);
	}

	@Override
	public void sdkPay(SDKPaymentInfo paymentInfo) {
		// The request is stored first so the dialog activity can read it through
		// getSDKPaymentInfo. The mode extra compares the user's balance with money divided by 100:
		// for money 1000 the threshold is 10, so a balance of 10 gives mode 1 and a balance of 9
		// gives mode 0.
		this.paymentInfo = paymentInfo;
		Intent intent = new Intent(appContext, WMDialogActivity.class);
		if (curUserInfo.getMaizi() >= paymentInfo.getMoney() / 100) {
			intent.putExtra("mode", 1);
		} else {
			intent.putExtra("mode", 0);
		}
		appContext.startActivity(intent);
	}

	@Override
	public void sdkRoleInfo(GameRoleInfo gameRoleInfo) {

	}

	@Override
	public void onSdkResume(Activity activity) {
		
	}

	@Override
	public void onSdkPause(Activity activity) {
		
	}

	public void setOrientation(WMOrientation orientation) {
		this.orientation = orientation.getValue();
	}

	/**
	 * Writes a one-key JSON object whose key is the file name itself, for example {"cfg": 3} into
	 * "<baseDir><package>/cfg"; a JSON error is only printed and nothing is written.
	 */
	public void setVerToSD(String fileName, int version) {
		try {
			File file = new File(baseDir + appContext.getPackageName() + "/" + fileName);
			JSONObject json = new JSONObject();
			json.put(fileName, version);
			WMTools.writeTxtFile(file, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the file is missing, empty, not valid JSON, or lacks a key equal to the file
	 * name, so a version never written reads as 0.
	 */
	public int getVerFromSD(String fileName) {
		int version = 0;
		File file = new File(baseDir + appContext.getPackageName() + "/" + fileName);
		if (file.exists()) {
			String jsonStr = WMTools.readTxtFile(file);
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					if (json.has(fileName))
						version = json.getInt(fileName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return version;
	}

	public int getOrientation() {
		return orientation;
	}

	public LoginInfo getCurUserInfo() {
		return curUserInfo;
	}

	public SDKPaymentInfo getSDKPaymentInfo() {
		return paymentInfo;
	}

	public void setSdkInitInfo(SDKInitInfo sdkInitInfo) {
		this.sdkInitInfo = sdkInitInfo;
	}

	public SDKInitInfo getSdkInitInfo() {
		return sdkInitInfo;
	}

	/**
	 * Every preference setter here uses commit, which writes to disk before returning; every
	 * string getter returns null when its key was never written.
	 */
	public void setQQGroups(String groups) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putString("groups", groups).commit();
	}

	
	public void setQQs(String qqs) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putString("QQs", qqs).commit();
	}

	public String getQQs() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getString("QQs", null);
	}

	public String getQQGroups() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getString("groups", null);
	}

	public void setDialogTip(boolean isTipShow) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("isTipShow", isTipShow).commit();
	}

	/**
	 * Defaults to true, so tips show until setDialogTip(false) has been stored.
	 */
	public boolean getDialogTip() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getBoolean("isTipShow", true);
	}

	public void setServiceTime(String serviceTime) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putString("serviceTime", serviceTime).commit();
	}

	
	public String getServiceTime() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getString("serviceTime", null);
	}

	public void setContactPhone(String phone) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putString("phoneNum", phone).commit();
	}

	public void setCpUrlCallBack(String uri) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putString("cpUrl", uri).commit();
	}

	public String getCpUrlCallBack() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getString("cpUrl", null);
	}

	public void setYeeUrlCallBack(String uri) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putString("yeeUrl", uri).commit();
	}

	public String getYeeUrlCallBack() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getString("yeeUrl", null);
	}

	public void setAliUrlCallBack(String uri) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putString("aliUrl", uri).commit();
	}

	public String getAliUrlCallBack() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getString("aliUrl", null);
	}

	public void setWMAliUrlCallBack(String uri) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putString("aliUrlwm", uri).commit();
	}

	public String getWMAliUrlCallBack() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getString("aliUrlwm", null);
	}

	public void setWMYeeUrlCallBack(String uri) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putString("yeeUrlwm", uri).commit();
	}

	public String getWMYeeUrlCallBack() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getString("yeeUrlwm", null);
	}

	public void setGuanwangUrl(String uri) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putString("guanwangUrl", uri).commit();
	}

	
	public String getGuanwangUrl() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getString("guanwangUrl", null);
	}

	public ImageManager getImageManager() {
		return imageManager;
	}

	// Checks whether an APK with the given package name has been downloaded;
	// package names of the downloaded APKs are rescanned on each call, so later downloads count
	public boolean getIsDone(String pkName) {
		// listFiles returns null when the directory is missing or unreadable; that case and an
		// empty directory both answer false without touching the cached list.
		File[] files = new File(WMManager.downloadDir).listFiles();
		if ((files == null) || (files.length <= 0)) {
			return false;
		}
		// Clearing first means the size check always passes, so the list is rebuilt from the files
		// present on every call.
		WMManager.donePackages.clear();
		if (WMManager.donePackages.size() == 0) {
			for (File apkFile : files) {
				String apkPath = apkFile.getPath();
				// The PackageManager is fetched once and kept in the field for later scans.
				if (packageManager == null) {
					packageManager = appContext.getPackageManager();
				}
				// getPackageArchiveInfo returns null for a file it cannot parse as an APK; such
				// files, and any with an empty package name, add nothing to the list.
				PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
				String apkPkName;
				if (archiveInfo != null) {
					apkPkName = archiveInfo.applicationInfo.packageName;
				} else {
					apkPkName = null;
				}
				if (!TextUtils.isEmpty(apkPkName)) {
					WMManager.donePackages.add(apkPkName);
				}
			}
		}
		// Exact, case-sensitive match: with a.apk holding package "x" and a text file beside it,
		// the list is ["x"], so getIsDone("x") is true and getIsDone("X") is false.
		for (int i = 0; i < WMManager.donePackages.size(); i++) {
			String doneName = (String) WMManager.donePackages.get(i);
			if (doneName.equals(pkName)) {
				return true;
			}
		}
		return false;
	}

	public HashMap getAllMsgTips() {
		return msgTips;
	}

	public GroupInfo getMsgTipByKey(String tipTitleKey) {
		return (GroupInfo) msgTips.get(tipTitleKey);
	}

	/**
	 * Stores the tip under its title; getMsgTipByKey looks it up by that same title and returns
	 * null for an unknown one.
	 */
	public void setMsgTips(GroupInfo groupInfo) {
		if (msgTips != null) {
			String title = groupInfo.getTitle();
			msgTips.put(title, groupInfo);
		}
	}

	public boolean isOpenMoreGame() {
		return openMoreGame;
	}

	public void setOpenMoreGame(boolean isMoreGame) {
		this.openMoreGame = isMoreGame;
	}

	/**
	 * Both coordinates default to 0.0 until a position has been stored with setFloatX or
	 * setFloatY.
	 */
	public float getFloatX() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getFloat("float_x", 0.0F);
	}

	public void setFloatX(float x) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putFloat("float_x", x).commit();
	}

	public float getFloatY() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getFloat("float_y", 0.0F);
	}

	public void setFloatY(float y) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putFloat("float_y", y).commit();
	}

	public void setExitFloat(boolean isExitFloat) {
		this.exitFloat = isExitFloat;
	}

	public boolean getExitFloat() {
		return this.exitFloat;
	}

	public void setBackMode(boolean isBackMode) {
		this.backMode = isBackMode;
	}

	public boolean getBackMode() {
		return backMode;
	}

	/**
	 * getPackageInfo throws NameNotFoundException when no package by that name is installed, which
	 * maps to false; the lookup uses appContext, not the context argument.
	 */
	public boolean isInstalled(Context context, String packageName) {
		boolean installed = false;
		try {
			appContext.getPackageManager().getPackageInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Loads the saved list, removes every entry with the same name, then appends the new one, so
	 * each name appears at most once and the latest login is last: stored [a, b] and saving a
	 * gives [b, a]. Looping backwards keeps removals from skipping entries. Without isSavePwd the
	 * new entry gets no password.
	 */
	public void saveAccPwd(LoginInfo curInfo, boolean isSavePwd) {
		List all = getAllAccAndPwd();
		AccoutPwdInfo info = new AccoutPwdInfo();
		info.setName(curInfo.getAccount());
		if (isSavePwd) {
			info.setPwd(curInfo.getPassword());
		}

		if (all.size() > 0) {
			for (int i = all.size() - 1; i >= 0; i--) {
				AccoutPwdInfo sub = (AccoutPwdInfo) all.get(i);
				if (info.getName().equals(sub.getName())) {
					all.remove(sub);
				}
			}
		}
		all.add(info);
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		preferences.edit().putString("name_pwd", AccountJsonUtils.toJson(all)).commit();
	}

	

	/**
	 * Each element needs both "name" and "pwd", or getString throws; the exception is caught, so
	 * entries parsed before the bad one are still returned and an empty or absent value gives an
	 * empty list.
	 */
	public List getAllAccAndPwd() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		List all = new ArrayList();
		String allAcc = preferences.getString("name_pwd", null);
		try {
			if (!TextUtils.isEmpty(allAcc)) {
				JSONArray json = new JSONArray(allAcc);
				for (int i = 0; i < json.length(); i++) {
					JSONObject obj = json.getJSONObject(i);
					AccoutPwdInfo info = new AccoutPwdInfo();
					info.setName(obj.getString("name"));
					info.setPwd(obj.getString("pwd"));
					all.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return all;
	}

	/**
	 * Anything from the first "+" on is cut off before matching, so "abc+1" removes every entry
	 * named "abc". The list is written back even when nothing matched.
	 */
	public void deleteAccPwd(String account) {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		List all = getAllAccAndPwd();
		if (account.contains("+")) {
			account = account.substring(0, account.indexOf("+"));
		}
		if (all.size() > 0) {
			for (int i = all.size() - 1; i >= 0; i--) {
				AccoutPwdInfo sub = (AccoutPwdInfo) all.get(i);
				if (account.equals(sub.getName())) {
					all.remove(sub);
				}
			}
		}
		preferences.edit().putString("name_pwd", AccountJsonUtils.toJson(all)).commit();
	}

	public boolean getCanCheckWechatPay() {
		return canCheckWechatPay;
	}

	/**
	 * Returns the value just stored, so the caller can use the setter inside a condition.
	 */
	public boolean setCanCheckWechatPay(boolean canCheckWechatPay) {
		this.canCheckWechatPay = canCheckWechatPay;
		return canCheckWechatPay;
	}

	 
	/**
	 * A null listener is only logged and nothing else runs. A bad account or password is reported
	 * through the listener with its own status code. backMode is set before the request starts, so
	 * code reading getBackMode during that request sees it as true.
	 */
	public void doLoginInBackgroud(Activity context, String account, String pwd, OnCallBackListener listener) {
		if (listener == null) {
			WMLogger.e("OnLoginInBackgroundListener can not be null");
		} else if (!WMUtils.isAccount(appContext, account)) {
			WMLogger.e("Account can not be null");
			listener.callback(WMStatusCode.ACCOUT_FORMAT_ERROR, "register fail");
		} else if (!WMUtils.isPassword(appContext, pwd)) {
			WMLogger.e("pwd can not be null");
			listener.callback(WMStatusCode.PWD_FORMAT_ERROR, "register fail");
		} else {
			backMode = true;
			LoginInfo info = new LoginInfo();
			info.setAccount(account);
			info.setPassword(pwd);
			info.setMode(1);
			new RequestTask(context, info, listener).execute();
		}
	}

	
	/**
	 * Held only in memory, unlike the preference-backed URLs, so it is lost when the process ends.
	 */
	public String getTempUrl() {
		return this.tempUrl;
	}

	public void setTempUrl(String tempUrl) {
		this.tempUrl = tempUrl;
	}

	public String getContactPhone() {
		SharedPreferences preferences = appContext.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		return preferences.getString("phoneNum", null);
	}
}
