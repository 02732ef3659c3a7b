/*
 * Plain data holder for a server reply: code, message, data, request URL and signature, each a
 * string with a getter and setter.
 */
package com.norvetor.veldezo.http.bean;

public final class ResponseBean {
	// 返回码
	private String code;
	// 错误信息
	private String message;
	// 返回数据
	private String data;
	// 请求路径
	private String url;
	// 签名
	private String sign;

	/**
	 * There is no validation: setters accept null, and getters return null until a value is set.
	 */
	public final String getCode() {
		return code;
	}

	public final void setCode(final String code) {
		this.code = code;
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(final String message) {
		this.message = message;
	}

	public final String getData() {
		return data;
	}

	public final void setData(final String data) {
		this.data = data;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(final String url) {
		this.url = url;
	}

	public final String getSign() {
		return sign;
	}

	public final void setSign(final String sign) {
		this.sign = sign;
	}
}
