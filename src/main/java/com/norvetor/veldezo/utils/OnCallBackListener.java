package com.norvetor.veldezo.utils;

/***
 * 网络请求结果的回调: what 为请求模式(或后台登录的状态码), obj 为 LoginInfo(或提示文字)
 *
 */
public interface OnCallBackListener {

	public void callback(int what, Object obj);
}
