/*
 * Sends one payment-order request chosen by mode and hands the raw answer to the WMPayActivity
 * given at construction. requestData maps the mode to a server path, runInBackground keeps the
 * answer in jsonResult, and deliverResult routes it to the activity method for that mode. Modes 0,
 * 1, 2, 3 and 6 reach the activity. Mode 4 only sends, and other modes send nothing.
 */
package com.norvetor.veldezo.init;

import android.content.Context;
import android.text.TextUtils;

import com.norvetor.sdk.WMPayActivity;
import com.norvetor.veldezo.utils.HttpFetcher;
import com.norvetor.veldezo.utils.ParamEncoder;
import com.norvetor.veldezo.utils.SdkConfig;
import com.norvetor.veldezo.utils.WMLogger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 支付订单请求：0 支付宝订单签名，1 充值卡订单签名，2 充值卡网关应答签名，3 银联订单，4 银联支付结果，6 微信订单
 */
public final class PayOrderTask
  extends WeakAsyncTask
{
  private Context appContext;
  private String params;
  private int mode;
  private String jsonResult;
  
  public PayOrderTask(WMPayActivity activity, String params, int mode)
  {
    super(activity);
    this.appContext = activity.getApplicationContext();
    this.params = params;
    this.mode = mode;
  }
  
  private String requestData()
  {
    String host;
    if (SdkConfig.configLoaded) {
      host = SdkConfig.testHost;
    } else {
      host = SdkConfig.sdkHost;
    }
    String path;
    // Example: mode 3 with sdkHost selected requests sdkHost followed by
    // /action/user/unionpayOrder?p= and the encoded params.
    if (this.mode == 0) {
      path = "/action/user/alipayOrder";
    } else if (this.mode == 1) {
      path = "/action/user/cardOrder";
    } else if (this.mode == 2) {
      path = "/action/user/cardSign";
    } else if (this.mode == 3) {
      path = "/action/user/unionpayOrder";
    } else if (this.mode == 4) {
      path = "/action/user/unionpayResult";
    } else if (this.mode == 6) {
      path = "/action/user/wxpayOrder";
    } else {
      // An unknown mode, such as 5, returns null before any request, so jsonResult stays null.
      return null;
    }
    WMLogger.d(getClass(), "paramString:" + this.params);
    HttpEntity entity = HttpFetcher.fetchEntity(this.appContext, host + path + "?p=" + urlEncode(ParamEncoder.encode(this.params), "utf-8"));
    if (entity == null) {
      return null;
    }
    try
    {
      return EntityUtils.toString(entity);
    }
    catch (ParseException parseException)
    {
      parseException.printStackTrace();
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
    }
    return null;
  }
  
  @Override
  protected final Object runInBackground(Object activity)
  {
    // The answer is kept in the field instead of being returned, and deliverResult reads it from
    // there.
    this.jsonResult = requestData();
    WMLogger.d("jsonString:" + this.jsonResult);
    return null;
  }
  
  @Override
  protected final void deliverResult(Object target, Object result)
  {
    WMPayActivity activity = (WMPayActivity)target;
    if (this.mode == 0) {
      activity.startAlipay(this.jsonResult);
    } else if (this.mode == 1) {
      // Mode 1 treats a null or empty answer as failure; the other modes pass the answer on even
      // when it is null.
      if (TextUtils.isEmpty(this.jsonResult)) {
        activity.onPayFailed();
      } else {
        activity.submitPayRequest(this.jsonResult);
      }
    } else if (this.mode == 2) {
      String sign = "";
      try
      {
        // A null or malformed answer, or one without sign, throws here, and the empty default goes
        // to onSignVerified.
        sign = new JSONObject(this.jsonResult).getString("sign");
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      activity.onSignVerified(sign);
    } else if (this.mode == 3) {
      activity.handleUnionPayOrder(this.jsonResult);
    } else if (this.mode == 6) {
      activity.handleWxPayOrder(this.jsonResult);
    }
  }
}
