/*
 * Reply that wraps a code, a message and the list of money-type entries. MyAccountAcitivy opens
 * its dialog only when the code is "0000" and the list is not null.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

import java.util.List;

/**
 * 收支类型回调
 */
public class RespMoneyTypeModel {
    private String code;
    private String msg;
    private List<RespMoneyTypeDataModel> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<RespMoneyTypeDataModel> getData() {
        return data;
    }
}
