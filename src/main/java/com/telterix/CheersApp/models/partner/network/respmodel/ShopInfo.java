package com.telterix.CheersApp.models.partner.network.respmodel;

/**
 * Holds only the isWhiteList flag, as text, which is null until set.
 */
public class ShopInfo {

    private String isWhiteList;

    public String getIsWhiteList() {
        return isWhiteList;
    }

    public void setIsWhiteList(String isWhiteList) {
        this.isWhiteList = isWhiteList;
    }
}
