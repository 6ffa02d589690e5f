/*
 * Reply that wraps a code, a message and a RespMyAccountModelData. MyAccountAcitivy reads the data
 * only on code "0000" and skips a null data.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

/**
 * 我的账户回调
 */
public class RespMyAccountModel {
    private String code;
    private String msg;
    private RespMyAccountModelData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public RespMyAccountModelData getData() {
        return data;
    }
}
