/*
 * Payload describing one withdrawal remittance. It holds the target bank's account number, name
 * and code, the remitted amount, a bill status, a failure reason, and creation and last-update
 * times. Every field is a string, amounts and dates included, so callers parse or format them
 * themselves; nothing here validates or converts values.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

public class RespCashProgressDataModel {
    private String bankAccountNo;
    private String bankName;
    private String failReason;
    /**
     * Creation and last-update times are plain strings in whatever format the response uses.
     */
    private String createDate;
    /**
     * Amount as text with no number type enforced, so parse it before comparing or summing.
     */
    private String remitAmount;
    private String lastUpdateDate;
    /**
     * Status kept as raw text, so any check against it is a string comparison.
     */
    private String remitBillStatus;
    private String bankCode;

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getRemitAmount() {
        return remitAmount;
    }

    public void setRemitAmount(String remitAmount) {
        this.remitAmount = remitAmount;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getRemitBillStatus() {
        return remitBillStatus;
    }

    public void setRemitBillStatus(String remitBillStatus) {
        this.remitBillStatus = remitBillStatus;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
}
