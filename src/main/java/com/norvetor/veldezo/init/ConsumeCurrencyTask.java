/*
 * Pays for a product from the account's currency balance. onBeforeRun shows a paying dialog.
 * runInBackground sends the consume request and keeps the raw answer in jsonResult. deliverResult
 * closes the dialog and reports callback code 33 with that answer.
 */
package com.norvetor.veldezo.init;

import android.app.Activity;
import android.content.Context;

import com.veldezo.entity.SDKPaymentInfo;
import com.norvetor.sdk.AutoLoginDialog;
import com.norvetor.sdk.WMManager;
import com.norvetor.veldezo.utils.HttpFetcher;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.ParamEncoder;
import com.norvetor.veldezo.utils.SdkConfig;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * 余额支付：扣除账号的麦币，结果（JSON）以 callback(33, json) 返回
 */
public final class ConsumeCurrencyTask
  extends WeakAsyncTask
{
  private Context appContext;
  private OnCallBackListener listener;
  private SDKPaymentInfo paymentInfo;
  private AutoLoginDialog payingDialog;
  private String jsonResult;
  
  public ConsumeCurrencyTask(Activity activity, SDKPaymentInfo paymentInfo, OnCallBackListener callBackListener)
  {
    super(activity);
    this.appContext = activity.getApplicationContext();
    this.paymentInfo = paymentInfo;
    this.listener = callBackListener;
    // 支付中不可取消，避免重复扣费
    this.payingDialog = new AutoLoginDialog(activity, 0, null);
    this.payingDialog.setCancelable(false);
  }
  
  @Override
  protected final Object runInBackground(Object activity)
  {
    String host;
    if (SdkConfig.configLoaded) {
      host = SdkConfig.testHost;
    } else {
      host = SdkConfig.sdkHost;
    }
    // money is the payment amount divided by 100. idx, the current time in milliseconds, makes
    // each URL distinct. The whole query is encoded by ParamEncoder, then URL-encoded.
    String params = "user_name=" + WMManager.getInstance(this.appContext).getCurUserInfo().getAccount() + "&app_id=" + WMUtils.getAppId(this.appContext) + "&money=" + this.paymentInfo.getMoney() / 100 + "&product_name=" + this.paymentInfo.getProductName() + "&ext_str=" + this.paymentInfo.getExtStr() + "&channel=" + WMManager.getInstance(this.appContext).getSdkInitInfo().getExtStr() + "&imei=" + WMUtils.getIMEI(this.appContext) + "&idx=" + System.currentTimeMillis();
    WMLogger.d(getClass(), "paramString:" + params);
    HttpEntity entity = HttpFetcher.fetchEntity(this.appContext, host + "/action/user/consumeMiBi?p=" + urlEncode(ParamEncoder.encode(params), "utf-8"));
    // With no entity, or when reading it fails, jsonResult stays null and code 33 is still sent,
    // with null.
    if (entity != null)
    {
      try
      {
        this.jsonResult = EntityUtils.toString(entity);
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
    // The return value is unused; the answer travels in jsonResult.
    return null;
  }
  
  @Override
  protected final void deliverResult(Object activity, Object result)
  {
    // The dialog is closed before the listener runs, on success and failure alike.
    this.payingDialog.dismiss();
    this.listener.callback(33, this.jsonResult);
  }
  
  @Override
  protected final void onBeforeRun(Object activity)
  {
    this.payingDialog.show();
    this.payingDialog.setContent("正在支付中...");
  }
}
