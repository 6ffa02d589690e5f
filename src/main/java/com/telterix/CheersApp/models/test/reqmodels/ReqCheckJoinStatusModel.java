/*
 * Request body holding a member login key and a signature, set and read through plain accessors
 * with no checks.
 */
package com.telterix.CheersApp.models.test.reqmodels;

public class ReqCheckJoinStatusModel {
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
