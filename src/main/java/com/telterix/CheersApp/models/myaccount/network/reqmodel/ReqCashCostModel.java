/*
 * Write-only withdrawal-fee request: the login key, the sign and the amount, with the amount held
 * as a double rather than a string.
 */
package com.telterix.CheersApp.models.myaccount.network.reqmodel;

/**
 * 提现手续费请求
 */
public class ReqCashCostModel {
    private String loginKey;
    private String sign;
    private double amount;

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
