package com.telterix.CheersApp.models.partner.network.respmodel;

/**
 * Bank name and number are plain strings. The nested address is null until setAddress is called.
 */
public class BankInfo {
    private String bankName;
    private String bankNo;
    private AddressInfo address;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public AddressInfo getAddress() {
        return address;
    }

    public void setAddress(AddressInfo address) {
        this.address = address;
    }
}
