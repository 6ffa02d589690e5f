/*
 * Response envelope with a result code, an isAllowed flag and a message, all strings, plus a
 * RespCashCostDataModel payload. RespCashModel and RespCashProgressModel have the same four-field
 * shape, each with its own payload type.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

public class RespCashCostModel {
    private String code;
    private String isAllowed;
    private String msg;
    private RespCashCostDataModel data;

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

    public RespCashCostDataModel getData() {
        return data;
    }

    public void setData(RespCashCostDataModel data) {
        this.data = data;
    }
}
