/*
 * A plain holder pairing one account name with its password, without checks.
 */
package com.norvetor.veldezo.entity;

/** 保存的账号和密码 */
public final class AccoutPwdInfo {

	private String name;

	private String pwd;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
