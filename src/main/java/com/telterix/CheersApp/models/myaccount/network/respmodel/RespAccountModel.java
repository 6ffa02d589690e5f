/*
 * Read-only bill record in which every value, the amount and time included, arrives as a string,
 * so formatting is left to the display code. MyAccountAcitivy keeps a list of these records and
 * hands it to AccountListAdapter.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

/**
 * 账单列表中的一条收支记录
 */
public class RespAccountModel {
    private String transTime;
    private String symbol;
    private String transAmount;
    private String bussinessCode;
    private String remitPaymentId;
    private String requestId;

    public String getTransTime() {
        return transTime;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public String getBussinessCode() {
        return bussinessCode;
    }

    public String getRemitPaymentId() {
        return remitPaymentId;
    }

    public String getRequestId() {
        return requestId;
    }
}
