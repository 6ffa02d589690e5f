/*
 * Response envelope for a cash request. It has code, isAllowed and msg as strings and a
 * RespCashDataModel payload reached through getData, which stays null until setData is called.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

/**
 * 提现回调
 */
public class RespCashModel {
    private String code;
    /**
     * Held as a string, not a boolean, so callers compare its text rather than testing a flag.
     */
    private String isAllowed;
    private String msg;
    private RespCashDataModel data;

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

    public RespCashDataModel getData() {
        return data;
    }

    public void setData(RespCashDataModel data) {
        this.data = data;
    }
}
