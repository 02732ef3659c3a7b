/*
 * Serializable holder for one user's login and profile data: account and password, login mode, a
 * raw JSON string, a save-password flag, nick, maizi, a new password, contact fields, and status,
 * level and rank. Each field is read and written through plain accessors, and reset returns the
 * account fields to their starting values so one instance can be reused.
 */
package com.norvetor.veldezo.entity;

import java.io.Serializable;

public final class LoginInfo implements Serializable {

	/** 用户名 */
	private String account;
	/** 密码 */
	private String password;
	/** 登录模式 */
	private int mode;
	
	private String jsonContent;
	
	private boolean savePwd;
	
	private String nick;
	
	private int maizi;
	
	private String newPwd;
	
	private String phone;
	
	private String qq;
	
	private String email;
	
	private int status;
	
	private int level;
	
	private int rank;
	
	/**
	 * Clears account, credentials, JSON, nick, maizi and contact fields; status, level and rank
	 * keep their values.
	 */
	public void reset(){
		account = null;
		password = null;
		// A new instance starts with mode 0; only reset sets -1.
		mode = -1;
		jsonContent = null;
		nick = null;
		maizi = 0;
		newPwd = null;
		phone = null;
		qq = null;
		email = null;
		// After reset savePwd is true, while a newly built instance starts with false.
		savePwd = true;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public void setSavePwd(boolean savePwd) {
		this.savePwd = savePwd;
	}
	
	public String getAccount() {
		return account;
	}
	
	public void setMaizi(int maizi) {
		this.maizi = maizi;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setJsonContent(String jsonContent) {
		this.jsonContent = jsonContent;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public String getJsonContent() {
		return jsonContent;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}
	
	public boolean isSavePwd() {
		return savePwd;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getNick() {
		return nick;
	}
	
	public void setQq(String qq) {
		this.qq = qq;
	}
	
	public int getMaizi() {
		return maizi;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getNewPwd() {
		return newPwd;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getQq() {
		return qq;
	}
	
	public String getEmail() {
		return email;
	}
	
	public int getStatus() {
		return status;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getRank() {
		return rank;
	}
	
	@Override
	public String toString() {
		// Joins the same fields that reset clears into one line, in a different order; status,
		// level and rank are left out.
		return "LoginInfo [account=" + account + ", password=" + password
				+ ", mode=" + mode + ", jsonContent=" + jsonContent
				+ ", isSavePwd=" + savePwd + ", nick="
				+ nick + ", maizi=" + maizi + ", newPwd=" + newPwd + ", phone="
				+ phone + ", qq=" + qq + ", email="
				+ email + "]";
	}
}
