package com.telterix.CheersApp.models.partner.network.respmodel;

/**
 * Holds only a shop name, which is null until set.
 */
public class ShopInfo {

    private String name;

    public String getStatus() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
