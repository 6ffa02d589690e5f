package com.telterix.CheersApp.models.partner.network.respmodel;

/**
 * code and message are plain strings. The nested address is null until setAddress is called.
 */
public class BankInfo {
    private String code;
    private String message;
    private AddressInfo address;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AddressInfo getAddress() {
        return address;
    }

    public void setAddress(AddressInfo address) {
        this.address = address;
    }
}
