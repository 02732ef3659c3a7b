/*
 * Runs one account-related HTTP request per task and hands the raw JSON reply back on the
 * activity, with the request picked by an integer mode taken from the LoginInfo (9 when none is
 * given). onBeforeRun shows a loading dialog, sets its text and checks connectivity;
 * runInBackground then calls requestData only if the network was up and keeps the reply in
 * jsonResult; deliverResult dismisses the dialog, copies that reply into the LoginInfo and
 * dispatches it. When the WMManager singleton's back-mode flag is set, a register reply that
 * reports success or an already-used account saves the credentials and starts a second task in
 * mode 0, and that login reply is reported to the SDK listener. Outside back mode the listener
 * simply receives the mode and the LoginInfo. The task shares the WMManager singleton's back-mode
 * flag, current user info and contact fields with the rest of the SDK.
 */
package com.norvetor.veldezo.init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldezo.entity.CallbackInfo;
import com.veldezo.entity.SDKInitInfo;
import com.norvetor.sdk.WMManager;
import com.norvetor.sdk.AutoLoginDialog;
import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.utils.HttpFetcher;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.ParamEncoder;
import com.norvetor.veldezo.utils.SdkConfig;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMStatusCode;
import com.norvetor.veldezo.utils.WMUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestTask
  extends WeakAsyncTask
{
  /**
   * Raw response body from requestData, or null when offline, when the mode has no request, or
   * when reading or parsing failed; set in the background step and read in deliverResult.
   */
  private String jsonResult;
  private Context appContext;
  /**
   * Written by onBeforeRun before the background step runs, so runInBackground can skip the
   * request entirely when there is no network.
   */
  private boolean connected;
  private Activity context;
  private OnCallBackListener listener;
  /**
   * Null only when the task was built without a LoginInfo, which forces mode 9; the mode 9 request
   * reads the account from WMManager's current user instead, so it never touches this field.
   */
  private LoginInfo mLoginInfo;
  AutoLoginDialog loadingDialog;
  /**
   * Selects both the request sent in requestData and the dialog text in onBeforeRun; the back-mode
   * branches in deliverResult apply only to modes 0 and 1.
   */
  int mode;
  private SDKInitInfo sdkInfo;
  
  public RequestTask(Activity activity, LoginInfo loginInfo, OnCallBackListener callBackListener)
  {
    // The activity is also handed to the superclass, which passes it back as the first argument of
    // onBeforeRun and deliverResult.
    super(activity);
    this.context = activity;
    this.appContext = activity.getApplicationContext();
    this.listener = callBackListener;
    if (loginInfo != null)
    {
      this.mLoginInfo = loginInfo;
      this.mode = this.mLoginInfo.getMode();
    }
    else
    {
      this.mode = 9;
    }
    this.sdkInfo = WMManager.getInstance(activity).getSdkInitInfo();
    // One dialog per task, shown in onBeforeRun and dismissed in deliverResult whatever the
    // outcome.
    this.loadingDialog = new AutoLoginDialog(activity, 1, null);
    // the dialogs of modes 7 and 10 cannot be cancelled
    if ((this.mode != 10) && (this.mode != 7)) {
      this.loadingDialog.setCancelable(true);
    } else {
      this.loadingDialog.setCancelable(false);
    }
    // Both listeners get this task and the activity, so a click or cancel on the dialog can act on
    // this specific request.
    this.loadingDialog.setLeftClickListener(new RequestTaskClickListener(this, activity));
    this.loadingDialog.setOnCancelListener(new RequestTaskCancelListener(this, activity));
  }
  
  // Sends the request of the given mode and returns the raw response, or null
  private String requestData(int requestMode)
  {
    String result = null;
    String host;
    // The test host replaces the normal host whenever SdkConfig reports that its config was
    // loaded.
    if (SdkConfig.configLoaded) {
      host = SdkConfig.testHost;
    } else {
      host = SdkConfig.sdkHost;
    }
    HttpEntity entity;
    if (requestMode == 0)
    {
      // Values are joined raw with no per-value escaping; the whole string is then passed through
      // ParamEncoder and URL-encoded as one "p" query parameter. The idx value is the current time
      // in milliseconds, so two requests in a row carry different strings.
      String params = "app_id=" + WMUtils.getAppId(this.appContext) + "&user_name=" + this.mLoginInfo.getAccount() + "&password=" + this.mLoginInfo.getPassword() + "&channel=" + this.sdkInfo.getExtStr() + "&idx=" + System.currentTimeMillis() + "&imei=" + WMUtils.getIMEI(this.appContext) + "&mobile=" + WMUtils.getPhoneNum(this.appContext) + "&ip=" + WMUtils.getPsdnIp();
      String encoded = ParamEncoder.encode(params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/login?p=" + urlEncode(encoded, "utf-8"));
    }
    else if (requestMode == 1)
    {
      // Same layout as login plus device details (MAC, model and brand joined by an underscore,
      // network type), all sent in one encoded parameter.
      String params = "app_id=" + WMUtils.getAppId(this.appContext) + "&user_name=" + this.mLoginInfo.getAccount() + "&password=" + this.mLoginInfo.getPassword() + "&channel=" + this.sdkInfo.getExtStr() + "&idx=" + System.currentTimeMillis() + "&imei=" + WMUtils.getIMEI(this.appContext) + "&mac=" + WMUtils.getPhoneMac(this.appContext) + "&regPhone=" + WMUtils.getPhoneModel(this.appContext) + "_" + WMUtils.getPhoneBrand(this.appContext) + "&mobile=" + WMUtils.getPhoneNum(this.appContext) + "&regWifi=" + WMUtils.getNetType(this.appContext) + "&regIp=" + WMUtils.getPsdnIp();
      String encoded = ParamEncoder.encode(params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/register?p=" + urlEncode(encoded, "utf-8"));
    }
    else if (requestMode == 7)
    {
      String params = "userName=" + this.mLoginInfo.getAccount() + "&idx=" + System.currentTimeMillis();
      WMLogger.d(getClass(), "paramString:" + params);
      String encoded = ParamEncoder.encode(params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/findMiBiByAccount?p=" + urlEncode(encoded, "utf-8"));
    }
    else if (requestMode == 2)
    {
      String params = "user_name=" + this.mLoginInfo.getAccount() + "&password=" + this.mLoginInfo.getPassword() + "&new_pwd=" + this.mLoginInfo.getNewPwd() + "&idx=" + System.currentTimeMillis() + "&imei=" + WMUtils.getIMEI(this.appContext);
      String encoded = ParamEncoder.encode(params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/updatePassword?p=" + urlEncode(encoded, "utf-8"));
    }
    else if (requestMode == 8)
    {
      String params = "user_name=" + this.mLoginInfo.getAccount() + "&real_name=" + this.mLoginInfo.getNick() + "&email=" + this.mLoginInfo.getEmail() + "&idx=" + System.currentTimeMillis() + "&qq=" + this.mLoginInfo.getQq() + "&mobile=" + this.mLoginInfo.getPhone();
      WMLogger.d(getClass(), "paramString:" + params);
      String encoded = ParamEncoder.encode(params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/saveUserOtherInfo?p=" + urlEncode(encoded, "utf-8"));
    }
    else if (requestMode == 9)
    {
      // Reads the account from WMManager's current user rather than mLoginInfo, which is why this
      // mode works when the task was built without a LoginInfo.
      String params = "app_id=" + WMUtils.getAppId(this.appContext) + "&user_name=" + WMManager.getInstance(this.appContext).getCurUserInfo().getAccount() + "&idx=" + System.currentTimeMillis();
      WMLogger.d(getClass(), "paramString:" + params);
      String encoded = ParamEncoder.encode(params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/findCustomerService?p=" + urlEncode(encoded, "utf-8"));
    }
    else if (requestMode == 10)
    {
      String params = "app_id=" + WMUtils.getAppId(this.appContext) + "&idx=" + System.currentTimeMillis() + "&channel_id=" + WMUtils.getCHANNEL_ID(this.appContext) + "&user_name=" + this.mLoginInfo.getAccount();
      WMLogger.d(getClass(), "paramString:" + params);
      String encoded = ParamEncoder.encode(params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/findPayMethodsNew?p=" + urlEncode(encoded, "utf-8"));
    }
    else if (requestMode == 11)
    {
      String params = "user_name=" + this.mLoginInfo.getAccount() + "&idx=" + System.currentTimeMillis();
      WMLogger.d(getClass(), "paramString:" + params);
      String encoded = ParamEncoder.encode(params);
      WMLogger.i("CHARGE-paramString:" + params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/listRechargeWaterBean?p=" + urlEncode(encoded, "utf-8"));
    }
    else if (requestMode == 12)
    {
      String params = "user_name=" + this.mLoginInfo.getAccount() + "&idx=" + System.currentTimeMillis();
      WMLogger.d(getClass(), "paramString:" + params);
      String encoded = ParamEncoder.encode(params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/listConsumeVirtualCurrencyBean?p=" + urlEncode(encoded, "utf-8"));
    }
    else if (requestMode == 14)
    {
      String params = "user_name=" + this.mLoginInfo.getAccount() + "&idx=" + System.currentTimeMillis();
      WMLogger.d(getClass(), "paramString:" + params);
      String encoded = ParamEncoder.encode(params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/findUserOtherInfo?p=" + urlEncode(encoded, "utf-8"));
    }
    else if (requestMode == 16)
    {
      // The LoginInfo status and level fields are reused here as the page number and page size of
      // the notice list.
      String params = "channelId=" + WMUtils.getCHANNEL_ID(this.appContext) + "&page=" + this.mLoginInfo.getStatus() + "&pageSize=" + this.mLoginInfo.getLevel() + "&user_name=" + WMManager.getInstance(this.appContext).getCurUserInfo().getAccount();
      WMLogger.d(getClass(), "paramString:" + params);
      String encoded = ParamEncoder.encode(params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/findNoticeList?p=" + urlEncode(encoded, "utf-8"));
    }
    else if (requestMode == 17)
    {
      // The LoginInfo rank field carries the notice id for the detail request.
      String params = "id=" + this.mLoginInfo.getRank();
      WMLogger.d(getClass(), "paramString:" + params);
      String encoded = ParamEncoder.encode(params);
      entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/findNoticeDetail?p=" + urlEncode(encoded, "utf-8"));
    }
    else
    {
      // Any mode without a branch here (such as 13, which still gets dialog text) sends nothing,
      // and requestData returns null.
      entity = null;
    }
    if (entity != null)
    {
      try
      {
        String response = EntityUtils.toString(entity);
        // An empty body is logged and leaves result null, so callers see it the same as a failed
        // request.
        if (TextUtils.isEmpty(response))
        {
          WMLogger.w("string：null");
        }
        else
        {
          WMLogger.d("return_string：" + response);
          // Modes 7 and 9 also parse the reply here, in the background, and store fields as a side
          // effect; every other mode is returned unparsed.
          if (requestMode == 7)
          {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.getInt("status") == WMStatusCode.STATUS_SUCCESS)
            {
              JSONObject data = responseJson.getJSONObject("data");
              if (data != null) {
                // The miBi value lands on this task's LoginInfo, which the listener later receives
                // in deliverResult.
                this.mLoginInfo.setMaizi(data.getInt("miBi"));
              }
            }
          }
          else if (requestMode == 9)
          {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.getInt("status") == WMStatusCode.STATUS_SUCCESS)
            {
              JSONObject data = responseJson.getJSONObject("data");
              if (data != null)
              {
                // The service contact details go into the WMManager singleton, so they are visible
                // to other code after this task finishes.
                WMManager.getInstance(this.appContext).setGuanwangUrl(data.getString("webLink"));
                WMLogger.w("weblink:" + data.getString("webLink"));
                WMManager.getInstance(this.appContext).setQQs(data.getString("customQq"));
                WMManager.getInstance(this.appContext).setQQGroups(data.getString("groupQq"));
                WMManager.getInstance(this.appContext).setContactPhone(data.getString("customMobile"));
                WMManager.getInstance(this.appContext).setServiceTime(data.getString("customTime"));
              }
            }
          }
          // Assigned only after parsing, so a JSONException in mode 7 or 9 (for example a missing
          // "status" key) makes the whole call return null even though a body arrived.
          result = response;
        }
      }
      catch (JSONException jsonException)
      {
        jsonException.printStackTrace();
      }
      catch (ParseException parseException)
      {
        parseException.printStackTrace();
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    return result;
  }
  
  @Override
  protected final Object runInBackground(Object target)
  {
    // When offline jsonResult stays null and deliverResult treats it as an empty reply.
    if (this.connected)
    {
      WMLogger.d("isConnect:" + this.connected);
      this.jsonResult = requestData(this.mode);
      WMLogger.d("jsonString:" + this.jsonResult);
    }
    // Always false; the real outcome travels through jsonResult, not the return value.
    return Boolean.valueOf(false);
  }
  
  @Override
  protected final void deliverResult(Object activity, Object result)
  {
    int status = -1;
    // The result is cast to Boolean, matching the value runInBackground always returns.
    super.deliverResult((Activity)activity, (Boolean)result);
    if (this.loadingDialog != null) {
      this.loadingDialog.dismiss();
    }
    if (this.mLoginInfo != null) {
      // Storing the reply on the LoginInfo is how both the back-mode branches and the plain
      // listener callback read it.
      this.mLoginInfo.setJsonContent(this.jsonResult);
    }
    if ((this.mode == 1) && (WMManager.getInstance(this.appContext).getBackMode()))
    {
      LoginInfo loginInfo = this.mLoginInfo;
      OnCallBackListener callBackListener = this.listener;
      // With no reply, status stays -1 and the listener is told of the failure with that value.
      if (TextUtils.isEmpty(loginInfo.getJsonContent()))
      {
        WMUtils.showMsg(this.appContext, "获取数据失败!请检查网络连接!");
        callBackListener.callback(status, "register fail");
      }
      else
      {
        try
        {
          // If the body is not JSON or lacks "status", status remains -1 and falls to the default
          // branch.
          status = new JSONObject(loginInfo.getJsonContent()).getInt("status");
        }
        catch (JSONException jsonException)
        {
          jsonException.printStackTrace();
        }
        switch (status)
        {
        case WMStatusCode.ACCOUT_USED: 
        case WMStatusCode.STATUS_SUCCESS: 
          WMManager.getInstance(this.appContext).saveAccPwd(loginInfo, true);
          loginInfo.setSavePwd(true);
          loginInfo.setMode(0);
          // The account is re-submitted as a login: a fresh task in mode 0, which sees back mode
          // still set and takes the login branch below; the listener is called only by that second
          // task, not here.
          new RequestTask(this.context, loginInfo, this.listener).execute();
          break;
        case WMStatusCode.STATUS_FAIL: 
          // No break, so after the message the default branch still reports the failure to the
          // listener.
          WMUtils.showMsg(this.context, "注册失败,请检查网络连接!");
        default: 
          callBackListener.callback(status, "register fail");
          break;
        }
      }
      // back mode ends here unless the login follows
      if ((status != WMStatusCode.ACCOUT_USED) && (status != WMStatusCode.STATUS_SUCCESS)) {
        WMManager.getInstance(this.appContext).setBackMode(false);
      }
    }
    else if ((this.mode == 0) && (WMManager.getInstance(this.appContext).getBackMode()))
    {
      LoginInfo loginInfo = this.mLoginInfo;
      OnCallBackListener callBackListener = this.listener;
      CallbackInfo callbackInfo = new CallbackInfo();
      // Cleared before any return, so back mode ends after this login whether it succeeds or
      // fails.
      WMManager.getInstance(this.appContext).setBackMode(false);
      try
      {
        if (TextUtils.isEmpty(loginInfo.getJsonContent()))
        {
          WMUtils.showMsg(this.appContext, "获取数据失败!请检查网络连接!");
          callBackListener.callback(status, "login fail");
          return;
        }
        JSONObject responseJson = new JSONObject(loginInfo.getJsonContent());
        status = responseJson.getInt("status");
        if (status == WMStatusCode.STATUS_SUCCESS)
        {
          JSONObject data = responseJson.getJSONObject("data");
          if (data != null)
          {
            callbackInfo.setUserId(data.getString("userId"));
            callbackInfo.setTokenInfo(data.getString("loginKey"));
            callbackInfo.setUserAccount(data.getString("userName"));
            WMManager.getInstance(this.appContext).getCurUserInfo().setAccount(loginInfo.getAccount());
            WMManager.getInstance(this.appContext).getCurUserInfo().setPassword(loginInfo.getPassword());
            WMManager.getInstance(this.appContext).getCurUserInfo().setNick(data.getString("realName"));
            WMManager.getInstance(this.appContext).getCurUserInfo().setMaizi(data.getInt("miBi"));
          }
        }
      }
      catch (JSONException jsonException)
      {
        jsonException.printStackTrace();
        // A success status whose data could not be read is replaced with fail_login so that it is
        // not reported as a successful login.
        if (status == WMStatusCode.STATUS_SUCCESS) {
          status = WMStatusCode.fail_login;
        }
      }
      switch (status)
      {
      case WMStatusCode.STATUS_SUCCESS: 
        if (status == WMStatusCode.fail_login)
        {
          WMUtils.showMsg(this.appContext, "请求失败,请检查网络连接!");
          break;
        }
        WMManager.getInstance(this.appContext).saveAccPwd(loginInfo, loginInfo.isSavePwd());
        // Only this path notifies the SDK-level listener with the userId, login key and account
        // collected above; the task's own listener is called right after.
        WMManager.getInstance(this.appContext).getSdkInitInfo().getSdkListener().onLogin(callbackInfo, WMStatusCode.SUCCESS);
        callBackListener.callback(status, " login success");
        break;
      // Falls through to the default branch, so the listener always gets "login fail" after the
      // message.
      case WMStatusCode.STATUS_FAIL: 
        WMUtils.showMsg(this.appContext, "请求失败,请检查网络连接!");
      default: 
        callBackListener.callback(status, "login fail");
        break;
      }
    }
    else if (this.listener != null)
    {
      // Outside back mode the listener gets the mode and the LoginInfo now holding the reply (or
      // null content); with mode 9 built from a null LoginInfo the second argument is null.
      this.listener.callback(this.mode, this.mLoginInfo);
    }
  }
  
  @Override
  protected final void onBeforeRun(Object activity)
  {
    super.onBeforeRun((Activity)activity);
    // The dialog is shown before the connectivity check, so it appears even when no request will
    // be sent; deliverResult dismisses it in every case.
    this.loadingDialog.show();
    this.connected = HttpFetcher.isNetworkAvailable(this.appContext);
    if (this.mode == 0) {
      if (WMManager.getInstance(this.appContext).getBackMode()) {
        this.loadingDialog.setContent("数据加载中...");
      } else {
        this.loadingDialog.setContent("正在登录中...");
      }
    } else if (this.mode == 1) {
      if (WMManager.getInstance(this.appContext).getBackMode()) {
        this.loadingDialog.setContent("数据加载中...");
      } else {
        this.loadingDialog.setContent("正在注册中...");
      }
    } else if (this.mode == 7) {
      this.loadingDialog.setContent("数据加载中...");
      // Only modes 7 and 10 warn about a missing network here; the other modes learn of it through
      // the empty reply in deliverResult.
      if (!this.connected) {
        Toast.makeText(this.appContext, "当前网络连接不可用", Toast.LENGTH_SHORT).show();
      }
    } else if (this.mode == 2) {
      this.loadingDialog.setContent("正在修改中...");
    } else if (this.mode == 8) {
      this.loadingDialog.setContent("资料提交中...");
    } else if (this.mode == 9) {
      this.loadingDialog.setContent("请求数据中...");
    } else if (this.mode == 10) {
      this.loadingDialog.setContent("请求数据中...");
      if (!this.connected) {
        Toast.makeText(this.appContext, "当前网络连接不可用", Toast.LENGTH_SHORT).show();
      }
    } else if ((this.mode == 11) || (this.mode == 12)) {
      this.loadingDialog.setContent("请求数据中...");
    } else if (this.mode == 13) {
      // Mode 13 gets a dialog text but requestData sends nothing for it, so its reply is always
      // null.
      this.loadingDialog.setContent("正在支付中...");
    } else if (this.mode == 14) {
      this.loadingDialog.setContent("请求数据中...");
    } else if (this.mode == 16) {
      this.loadingDialog.setContent("请求数据中...");
    } else if (this.mode == 17) {
      this.loadingDialog.setContent("请求数据中...");
    }
  }
}
