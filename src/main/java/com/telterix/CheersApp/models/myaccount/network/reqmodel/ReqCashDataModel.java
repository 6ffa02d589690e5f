package com.telterix.CheersApp.models.myaccount.network.reqmodel;

/**
 * Withdrawal request carrying the amount beside the same loginKey and sign pair.
 */
public class ReqCashDataModel {
    private String loginKey;
    private String sign;
    /**
     * A float keeps about seven significant digits, so 12345678.91 becomes 12345679. It stays 0 if
     * never set.
     */
    private float withdrawAmount;

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public float getWithdrawAmount() {
        return withdrawAmount;
    }

    public void setWithdrawAmount(float withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }
}
