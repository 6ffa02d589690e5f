package com.telterix.CheersApp.models.partner.network.respmodel;

/**
 * code, message and isAllowed strings plus a nested ShopInfo. getShop returns null until setShop
 * is called.
 */
public class ShopDetail {

    private String code;
    private String message;
    private String isAllowed;
    private ShopInfo shop;

    public void setIsAllowed(String isAllowed) {
        this.isAllowed = isAllowed;
    }

    public ShopInfo getShop() {
        return shop;
    }

    public void setShop(ShopInfo shop) {
        this.shop = shop;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
