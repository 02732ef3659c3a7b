package com.veldezo.entity;

/**
 * The logged-in user handed to the game by onLogin. Fields stay null when the login failed.
 */
public class CallbackInfo {
    private String userId;
    private String tokenInfo;
    private String userAccount;

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTokenInfo() {
        return this.tokenInfo;
    }

    public void setTokenInfo(String tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public String getUserAccount() {
        return this.userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
