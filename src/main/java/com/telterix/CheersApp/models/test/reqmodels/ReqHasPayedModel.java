/*
 * Request holding the same two string fields, a member login key and a signature, with unchecked
 * getters and setters.
 */
package com.telterix.CheersApp.models.test.reqmodels;

public class ReqHasPayedModel {
    private String loginKey;// 会员登陆key
    private String sign;// 签名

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
