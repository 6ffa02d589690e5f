/*
 * Request body holding a dictionary type id, a login key and a sign, all strings with plain
 * getters and setters.
 */
package com.telterix.CheersApp.models.myaccount.network.reqmodel;

public class ReqMoneyTypeModel {
    /**
     * Stays null until setDictTypeId is called.
     */
    private String dictTypeId;
    private String loginKey;
    private String sign;

    public String getDictTypeId() {
        return dictTypeId;
    }

    public void setDictTypeId(String dictTypeId) {
        this.dictTypeId = dictTypeId;
    }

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
}
