/*
 * One dictionary entry that pairs an id with a display name. Unlike the other reply models here,
 * it has setters as well as getters.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

/**
 * 收支类型字典项
 */
public class RespMoneyTypeDataModel {
    private String dictId;
    private String dictName;

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }
}
