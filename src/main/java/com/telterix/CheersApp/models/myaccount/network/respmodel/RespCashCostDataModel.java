/*
 * Payload of a cash cost response, reached through RespCashCostModel.getData. Both the remaining
 * amount and the cut amount are strings, so callers must parse them before doing any arithmetic.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

public class RespCashCostDataModel {
    private String remainAccount;
    private String cutAccount;

    public String getRemainAccount() {
        return remainAccount;
    }

    public void setRemainAccount(String remainAccount) {
        this.remainAccount = remainAccount;
    }

    public String getCutAccount() {
        return cutAccount;
    }

    public void setCutAccount(String cutAccount) {
        this.cutAccount = cutAccount;
    }
}
