package com.telterix.CheersApp.models.partner.network.respmodel;

/**
 * Plain bean of four string address parts. Each part stays null until its setter is called, and
 * nothing here validates them.
 */
public class AddressInfo {
    private String province;
    private String city;
    private String district;
    private String detail;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
