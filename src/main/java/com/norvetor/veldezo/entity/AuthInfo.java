/*
 * Serializable value holder for an authorization result with a numeric code, a token, an enabled
 * flag, a score and a level. Fields keep their Java defaults, null, false and 0, until set through
 * the accessors.
 */
package com.norvetor.veldezo.entity;

import java.io.Serializable;

public final class AuthInfo implements Serializable {
	
	private int code;
	
	private String token;
	
	private boolean enabled;
	
	private int score;
	
	private int level;
	
	public int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public int getScore() {
		return score;
	}
	
	public void setScore(int score) {
		this.score = score;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

}
