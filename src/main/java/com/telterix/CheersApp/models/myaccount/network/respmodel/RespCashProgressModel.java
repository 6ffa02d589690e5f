/*
 * Response envelope for withdrawal progress. It has a string code, isAllowed flag and message,
 * plus a RespCashProgressDataModel payload returned by getData, which is null until setData runs.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

public class RespCashProgressModel {
    private String code;
    /**
     * A string rather than a boolean, as in the other response envelopes.
     */
    private String isAllowed;
    private String msg;
    private RespCashProgressDataModel data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIsAllowed() {
        return isAllowed;
    }

    public void setIsAllowed(String isAllowed) {
        this.isAllowed = isAllowed;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public RespCashProgressDataModel getData() {
        return data;
    }

    public void setData(RespCashProgressDataModel data) {
        this.data = data;
    }
}
