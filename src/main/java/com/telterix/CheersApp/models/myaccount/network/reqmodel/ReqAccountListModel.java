/*
 * Request body for fetching the account record list. It holds a login key, a sign, a query time
 * and a business code, all as strings with plain getters and setters, and nothing here checks or
 * formats them.
 */
package com.telterix.CheersApp.models.myaccount.network.reqmodel;

/**
 * 获取账单列表请求
 */
public class ReqAccountListModel {
    private String loginKey;
    private String sign;
    private String queryTime;
    private String bussinessCode;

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

    public String getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(String queryTime) {
        this.queryTime = queryTime;
    }

    public String getBussinessCode() {
        return bussinessCode;
    }

    public void setBussinessCode(String bussinessCode) {
        this.bussinessCode = bussinessCode;
    }
}
