package com.cytalin.liveness.sample.utils;

import java.io.Serializable;

/**
 * Sent as an intent extra, so it must stay Serializable, and any field added must be Serializable
 * too. Fields never set arrive as null. The liveness screen gets these values, including both
 * verification URLs and the login key.
 */
public class ParamBean implements Serializable {
    private String productName;
    private String loginKey;
    private String identifyUrl;
    private String pairVerifyUrl;
    private String extraInfo;
    /**
     * FaceRecognitionAty never sets bizType or extraInfo, so they are null on that path.
     */
    private String bizType;
    private String idCard;
    private String userName;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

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
}
