/*
 * Write-only request for a withdrawal's progress. It names the withdrawal by requestId beside the
 * login key and sign, and RespAccountModel also carries a requestId field.
 */
package com.telterix.CheersApp.models.myaccount.network.reqmodel;

/**
 * 提现进度请求
 */
public class ReqCashProgressModel {
    private String loginKey;
    private String requestId;
    private String sign;

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
