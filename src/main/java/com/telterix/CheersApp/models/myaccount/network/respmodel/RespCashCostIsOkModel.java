/*
 * Read-only reply with a code and a message, both strings, and no data part.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

/**
 * 提交提现的回调
 */
public class RespCashCostIsOkModel {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
