package com.telterix.CheersApp.models.partner.network.respmodel;

/**
 * Plain bean of four commission amounts held as strings. Each stays null until its setter is
 * called, and nothing here validates them.
 */
public class AddressInfo {
    private String total;
    private String recommenderCommission;
    private String customerCommission;
    private String productCommission;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRecommenderCommission() {
        return recommenderCommission;
    }

    public void setRecommenderCommission(String recommenderCommission) {
        this.recommenderCommission = recommenderCommission;
    }

    public String getCustomerCommission() {
        return customerCommission;
    }

    public void setCustomerCommission(String customerCommission) {
        this.customerCommission = customerCommission;
    }

    public String getProductCommission() {
        return productCommission;
    }

    public void setProductCommission(String productCommission) {
        this.productCommission = productCommission;
    }
}
