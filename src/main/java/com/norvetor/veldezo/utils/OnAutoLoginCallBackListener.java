package com.norvetor.veldezo.utils;

/***
 * 自动登录对话框的回调: true 倒计时结束自动登录, false 取消
 *
 */
public interface OnAutoLoginCallBackListener {

	public void onResult(boolean ok);
}
