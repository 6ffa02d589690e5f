/*
 * Request body holding only a login key and a sign, each a string with a plain getter and setter.
 */
package com.telterix.CheersApp.models.myaccount.network.reqmodel;

/**
 * 提现请求
 */
public class ReqCashModel {
    private String loginKey;
    private String sign;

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
}
