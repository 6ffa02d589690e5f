package com.telterix.CheersApp.models.partner.network.respmodel;

/**
 * Title, subtitle and remark strings plus a nested ShopInfo. getShop returns null until setShop is
 * called.
 */
public class ShopDetail {

    private String title;
    private String subtitle;
    private String remark;
    private ShopInfo shop;

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ShopInfo getShop() {
        return shop;
    }

    public void setShop(ShopInfo shop) {
        this.shop = shop;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
