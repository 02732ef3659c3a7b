/*
 * Callback for login results, given as a return code and a message.
 */
package com.norvetor.veldezo.utils;

/***
 * 用于登录功能的回调定义
 *
 */
public interface OnLoginInBackgroundListener extends OnCallBackListener{  
  
  public void OnLoginCallBack(int retCode, String retMessage);
}
