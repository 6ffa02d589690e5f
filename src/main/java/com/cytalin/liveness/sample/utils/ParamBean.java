/*
 * Holds the parameters for one liveness run as a Serializable bean of nine String fields, so it
 * can travel as an Intent extra, as ChooseWay.startLiveness sends it. Several fields can be
 * reached under two names. The alias accessors near the end read and write the same fields as the
 * plain accessors, so a value set through either name is seen through both.
 */
package com.cytalin.liveness.sample.utils;

import java.io.Serializable;

public class ParamBean implements Serializable {
    /**
     * Every field starts as null and stays null until a setter sets it; no accessor checks for
     * null or empty values.
     */
    private String productName;
    private String loginKey;
    private String identifyUrl;
    private String pairVerifyUrl;
    private String extraInfo;
    private String bizType;
    private String idCard;
    private String userName;
    /**
     * customerNo has only the getCustomerNo and setCustomerNo pair near the end; no other accessor
     * touches it.
     */
    private String customerNo;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    /**
     * loginKey and bizType have no alias names, so they are reachable only through these plain
     * accessors.
     */
    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getIdentifyUrl() {
        return identifyUrl;
    }

    public void setIdentifyUrl(String identifyUrl) {
        this.identifyUrl = identifyUrl;
    }

    public String getPairVerifyUrl() {
        return pairVerifyUrl;
    }

    public void setPairVerifyUrl(String pairVerifyUrl) {
        this.pairVerifyUrl = pairVerifyUrl;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /*
     * The names SampleLivenessActivity reads: source is the product name, citizenId the ID card,
     * name the user name, extra the extra info, identityUrl and contrastUrl the two verification
     * URLs. customerNo is only set by that screen.
     */
    public String getSource() { return productName; }
    /**
     * This writes productName, so setSource and setProductName overwrite each other and the later
     * call wins; setCitizenId, setName and setExtra likewise share idCard, userName and extraInfo.
     */
    public void setSource(String source) { this.productName = source; }
    public String getCitizenId() { return idCard; }
    public void setCitizenId(String citizenId) { this.idCard = citizenId; }
    public String getName() { return userName; }
    public void setName(String name) { this.userName = name; }
    public String getExtra() { return extraInfo; }
    public void setExtra(String extra) { this.extraInfo = extra; }
    /**
     * The two URL aliases have no setters; their values come only from setIdentifyUrl and
     * setPairVerifyUrl.
     */
    public String getIdentityUrl() { return identifyUrl; }
    public String getContrastUrl() { return pairVerifyUrl; }
    public String getCustomerNo() { return customerNo; }
    public void setCustomerNo(String customerNo) { this.customerNo = customerNo; }
}
