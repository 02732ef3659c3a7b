package com.veldezo.entity;

/**
 * Holder for the values passed to sdkPay. money is in fen (1/100 yuan); rate is game currency per yuan.
 */
public class SDKPaymentInfo {
    private int money;
    private String productName;
    private String extStr;
    private int rate;
    private String gameGold;

    public int getMoney() {
        return this.money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtStr() {
        return this.extStr;
    }

    public void setExtStr(String extStr) {
        this.extStr = extStr;
    }

    public int getRate() {
        return this.rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getGameGold() {
        return this.gameGold;
    }

    public void setGameGold(String gameGold) {
        this.gameGold = gameGold;
    }
}
