/*
 * Write-only bean: five private String fields with setters and no getters. Per the existing
 * comment, sign must be set last because it is computed over the other four values.
 */
package com.telterix.CheersApp.models.addcommercial.network.reqmodel;

/**
 * 保存U聊用户信息请求：字段名即表单键与签名键，签名须最后设置
 */
public class SaveUpChatInfoReqModel {
    private String loginKey;
    private String customerNo;
    private String uChatCustomerStr;
    private String licenseNo;
    private String sign;

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    /**
     * The setter keeps the field's lower-case leading u.
     */
    public void setuChatCustomerStr(String uChatCustomerStr) {
        this.uChatCustomerStr = uChatCustomerStr;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
