/*
 * Shared base for SDK screens that report login results. showErrorMsg turns a server status code
 * into a toast and/or a log line. handleLoginResult parses the login response JSON. On status
 * success it starts the float service and shake listener, stores the user fields, message tips and
 * any notice, saves the credentials, calls the SDK listener's onLogin with 0, closes the login
 * screen and finishes. Any other outcome shows a message and passes the status code to onLogin.
 * The activity field is set in onCreate, so these methods need onCreate to have run first.
 */
package com.norvetor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.veldezo.entity.CallbackInfo;
import com.norvetor.veldezo.entity.GroupInfo;
import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.AlarmScheduler;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.ShakeListener;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMStatusCode;
import com.norvetor.veldezo.utils.WMUtils;
import com.norvetor.veldezo.widget.FloatWindowMgr;
import com.norvetor.veldezo.widget.MessageToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件: BaseActivity.java 说明:公共Activity
 */
public class BaseActivity extends Activity implements OnCallBackListener {
	
	protected RequestTask requestTask;
	/**
	 * Set in onCreate; serves as the Context for toasts and singleton lookups.
	 */
	BaseActivity activity;
	/**
	 * Filled from the login data and handed to onLogin on both success and failure; on failure it
	 * holds whatever was set before parsing stopped.
	 */
	private CallbackInfo callbackInfo = new CallbackInfo();
	protected Intent pushIntent;
	private String noticeTitle, noticeContent;
	private boolean hasNotice;

	/**
	 * Does nothing here; subclasses that use request callbacks override it.
	 */
	@Override
	public void callback(int resultCode, Object result) {

	}

	/**
	 * 提示异常消息
	 * 
	 * @param result 错误码
	 */
	protected final void showErrorMsg(int result) {
		// LOCK_CP and CP_INVALID are only logged, so the user sees nothing. Codes with no case are
		// ignored.
		switch (result) {
		case WMStatusCode.LOCK_CP: // CP锁定
			WMLogger.d("CP被锁定!");
			break;
		case WMStatusCode.APP_INVALID: // 无效APP
			WMUtils.showMsg(activity, "APPID无效!");
			WMLogger.d("无效APP!");
			break;
		case WMStatusCode.LOCK_APP: // APP锁定
			WMUtils.showMsg(activity, "APP被锁定!");
			WMLogger.d("APP被锁定!");
			break;
		case WMStatusCode.CP_INVALID: // 无效CP
			WMLogger.d("无效CP!");
			break;
		case WMStatusCode.ACCOUT_USED: // 注册失败
			WMUtils.showMsg(activity,"用户名已被使用!");
			break;
		case WMStatusCode.ACCOUT_FORMAT_ERROR: // 注册失败
			WMUtils.showMsg(activity,"用户名格式错误!");
			break;
		case WMStatusCode.PWD_FORMAT_ERROR: // 注册失败
			WMUtils.showMsg(activity,"密码格式错误!");
			break;
		case WMStatusCode.NO_ACCOUT://登陆失败
			WMUtils.showMsg(activity,"用户不存在!");
			break;
		case WMStatusCode.LOCK_ACCOUT://登陆失败
			WMUtils.showMsg(activity,"用户被锁定!");
			break;
		case WMStatusCode.ERROR_PWD://登陆失败
			WMUtils.showMsg(activity,"密码错误!");
			break;
		case WMStatusCode.ERROR_KEY:
			WMUtils.showMsg(activity,"登录KEY错误!");
			break;
		case WMStatusCode.ERROR_EMAIL:// 邮箱异常
			WMUtils.showMsg(activity,"邮箱错误!");
			WMLogger.d("邮箱错误!");
			break;
		case WMStatusCode.ERROR_SECURITY_CODE:// 验证码异常
			WMUtils.showMsg(activity,"验证码错误!");
			WMLogger.d("验证码错误!");
			break;
		case WMStatusCode.BIND_EMAIL:// 该邮箱已绑定
			WMUtils.showMsg(activity,"已绑定过邮箱!");
			WMLogger.d("已绑定过邮箱!");
			break;
		case WMStatusCode.ERROR_SEND_SECURITY_CODE:// 发送验证码异常
			WMUtils.showMsg(activity,"发送验证码失败!");
			WMLogger.d("发送验证码失败!");
			break;
		case WMStatusCode.NOT_BIND_EMAIL:// 邮箱还没绑定过
			WMUtils.showMsg(activity,"未绑定邮箱!");
			WMLogger.d("未绑定邮箱!");
			break;
		case WMStatusCode.ERROR_FORMAT_PHONE:
			WMUtils.showMsg(activity,"手机号码格式错误!");
			WMLogger.d("手机号码格式错误!");
			break;
		case WMStatusCode.ERROR_FORMAT_EMAIL:
			WMUtils.showMsg(activity,"邮箱格式错误!");
			WMLogger.d("邮箱格式错误!");
			break;
		case WMStatusCode.ERROR_FORMAT_QQ:
			WMUtils.showMsg(activity,"QQ格式错误!");
			WMLogger.d("QQ格式错误!");
			break;
		case WMStatusCode.user_blocked_unlogin: // 登录受限
			WMUtils.showMsg(activity,"您的账号已被锁定，请联系客服!");
			WMLogger.d("登录被限制!");
			break;
		case WMStatusCode.user_blocked_unregister://注册已达到上限
			WMUtils.showMsg(activity,"注册已达到上限，请联系客服!");
			WMLogger.d("注册达到上限 !");
			break;
		case WMStatusCode.REQUEST_INVALID:
			WMUtils.showMsg(activity,"请求无效!");
			break;
		default:
			break;
		}
	}

	protected final void handleLoginResult(final LoginInfo loginInfo) {
		// If the response is not valid JSON or has no status, result stays -1. That value falls to
		// the default branch and is passed to onLogin as -1.
		int result = -1;
		JSONObject jsonObject = null;
		try {
			// An empty response returns here after the message, without any onLogin call.
			if (TextUtils.isEmpty(loginInfo.getJsonContent())) {
				WMUtils.showMsg(activity,"获取数据失败!请检查网络连接!");
				return;
			}
			jsonObject = new JSONObject(loginInfo.getJsonContent());
			result = jsonObject.getInt("status");
			if (result == WMStatusCode.STATUS_SUCCESS) {// 登录成功
				// The float service and shake listener start before the user fields are read, so
				// they keep running even if a later read throws.
				startService(new Intent(BaseActivity.this, WMFloatService.class));
				WMLogger.w("start register");
				ShakeFloatListener floatListener = new ShakeFloatListener(BaseActivity.this);
				ShakeListener.getInstance(activity).start();
				ShakeListener.getInstance(activity).setOnShakeListener(floatListener);
				JSONObject userJsonObject = jsonObject.getJSONObject("data");
				if (userJsonObject != null) {
					// getString and getInt throw on a missing key; the catch then turns the
					// success status into fail_login.
					callbackInfo.setUserId(userJsonObject.getString("userId"));
					callbackInfo.setTokenInfo(userJsonObject.getString("loginKey"));
					callbackInfo.setUserAccount(userJsonObject.getString("userName"));
					WMManager.getInstance(this).getCurUserInfo().setAccount(loginInfo.getAccount());
					WMManager.getInstance(this).getCurUserInfo().setPassword(loginInfo.getPassword());
					WMManager.getInstance(this).getCurUserInfo().setNick(userJsonObject.getString("realName"));
					WMManager.getInstance(this).getCurUserInfo().setMaizi(userJsonObject.getInt("miBi"));
					JSONArray array = userJsonObject.optJSONArray("msgs");
					GroupInfo groupInfo = null;
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject msgObject = array.getJSONObject(i);
							if (msgObject != null) {
								groupInfo = new GroupInfo();
								groupInfo.setTitle(msgObject.getString("msgType"));
								// msgCount is stored as the type, and the count is 0 when msgCount
								// is positive, otherwise 1. For example, msgCount 3 gives type 3
								// and count 0.
								groupInfo.setType(msgObject.getInt("msgCount"));
								if (groupInfo.getType() > 0) {
									groupInfo.setCount(0);
								} else {
									groupInfo.setCount(1);
								}
								WMManager.getInstance(this).setMsgTips(groupInfo);
							}
						}
					}
				}else{
					// getJSONObject throws rather than give null, so a missing data ends in the
					// catch below, which turns the 100 into 948.
					result=WMStatusCode.fail_login;
				}

				// noticeJson is optional. A notice is recorded only when its isNull field equals
				// 1.
				JSONObject notice = userJsonObject.optJSONObject("noticeJson");
				if (notice!=null){
					hasNotice= (notice.getInt("isNull")==1)?true:false;
					if (hasNotice){
						noticeTitle=notice.getString("noteTitle");
						noticeContent=notice.getString("noteContent");
					}
				}
				// The small float window is created only when the init context exists and the
				// float has not been exited.
				Context context = WMManager.getInstance(getApplicationContext()).getSdkInitInfo().getContext();
				if (context != null && ! WMManager.getInstance(activity).getExitFloat()) {	
					FloatWindowMgr.createSmallWindow(context);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// a status 100 whose data could not be read is a failed login
			if (result == WMStatusCode.STATUS_SUCCESS)
				result = WMStatusCode.fail_login;
		}
		switch (result) {
		case WMStatusCode.STATUS_SUCCESS:
			// Credentials are saved before the listener is told of success, with the result code
			// 0.
			WMManager.getInstance(activity).saveAccPwd(loginInfo, loginInfo.isSavePwd());
			WMManager.getInstance(BaseActivity.this).getSdkInitInfo().getSdkListener().onLogin(callbackInfo, 0);
			// The notice screen is opened, and the login screen closed, only while a
			// WMLoginActivity instance exists.
			if (WMLoginActivity.instance != null)
			{
				if(hasNotice){
					pushIntent = new Intent(this, WMPushMsgActivity.class);
					pushIntent.putExtra(WMPushMsgActivity.EXTRA_TITLE,noticeTitle);
					pushIntent.putExtra(WMPushMsgActivity.EXTRA_CONTENT,noticeContent);
					startActivity(pushIntent);
				}
				WMLoginActivity.instance.finish();
			}
			MessageToast.makeText(this,"Hi~" + WMManager.getInstance(this).getCurUserInfo().getNick()+ "，欢迎来到星桥乐园！").show();
			// Starts the repeating push service schedule, then closes this screen as well.
			AlarmScheduler.scheduleRepeatingService(this,WMPushService.class);
			finish();
			break;
		case WMStatusCode.fail_login:
		case WMStatusCode.STATUS_FAIL: // 登录失败
			WMUtils.showMsg(activity,"登录失败,请检查网络连接!");
			break;
		default:
			showErrorMsg(result);
			break;
		}
		// Every failure, including the -1 from an unreadable response, reaches the listener with
		// its raw code.
		if (result != WMStatusCode.STATUS_SUCCESS) 
		{
			WMManager.getInstance(BaseActivity.this).getSdkInitInfo().getSdkListener().onLogin(callbackInfo, result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before any subclass logic can call showErrorMsg or handleLoginResult.
		activity = this;
	}
}
