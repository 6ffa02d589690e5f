/*
 * Request body carrying a login key, a sign and a withdrawal amount. The amount is a double,
 * unlike the string fields of the other request models, and each value has a plain getter and
 * setter.
 */
package com.telterix.CheersApp.models.myaccount.network.reqmodel;

public class ReqCashDataModel {
    private String loginKey;
    private String sign;
    /**
     * It stays 0 if never set.
     */
    private double withdrawAmount;

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public double getWithdrawAmount() {
        return withdrawAmount;
    }

    public void setWithdrawAmount(double withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }
}
