/*
 * Read-only withdrawal info in which every value, the amounts included, is a string. A caller must
 * parse them before comparing the minimum withdrawal with the available amount.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

/**
 * 提现信息：最小提现额、可提金额、绑定银行卡及账户状态
 */
public class RespCashDataModel {
    private String limitWithdrawAccount;
    private String resultAccount;
    private String bankName;
    private String bankAccountNo;
    private String status;

    public String getLimitWithdrawAccount() {
        return limitWithdrawAccount;
    }

    public String getResultAccount() {
        return resultAccount;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public String getStatus() {
        return status;
    }
}
