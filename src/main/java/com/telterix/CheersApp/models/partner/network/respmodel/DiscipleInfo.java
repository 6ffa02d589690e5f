/*
 * One member record whose phone, name and counts are all strings, bound into rows by both list
 * adapters. recommenderNo has only a setter and code only a getter. FollowerListAdapter's section
 * methods read the first character of code, so code must be non-null and non-empty there.
 */
package com.telterix.CheersApp.models.partner.network.respmodel;

public class DiscipleInfo     {

    private String phone;
    private String recommenderNo;
    private String name;
    private String discipleCount;
    private String merchantCount;
    private String code;

    public String getCode() {
        return code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setRecommenderNo(String recommenderNo) {
        this.recommenderNo = recommenderNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDiscipleCount() {
        return discipleCount;
    }

    public void setDiscipleCount(String discipleCount) {
        this.discipleCount = discipleCount;
    }

    public String getMerchantCount() {
        return merchantCount;
    }

    public void setMerchantCount(String merchantCount) {
        this.merchantCount = merchantCount;
    }
}
