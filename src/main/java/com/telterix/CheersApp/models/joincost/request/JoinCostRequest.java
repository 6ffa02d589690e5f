/*
 * Holds the fields of the join-fee payment request. The activity fills each one through its setter
 * and sets the sign last, computed from this already filled object, before passing it to the HTTP
 * helper.
 */
package com.telterix.CheersApp.models.joincost.request;

public class JoinCostRequest {
    private String loginKey;
    private String type;
    /**
     * Set last by the activity, from SignUtil applied to this request after every other field is
     * set.
     */
    private String sign;
    private String receiverName;
    private String receiverPhone;
    private String address;

    public void setLoginKey(String paramString) {
        this.loginKey = paramString;
    }

    public void setType(String paramString) {
        this.type = paramString;
    }

    public void setSign(String paramString) {
        this.sign = paramString;
    }

    public void setReceiverName(String paramString) {
        this.receiverName = paramString;
    }

    public void setReceiverPhone(String paramString) {
        this.receiverPhone = paramString;
    }

    public void setAddress(String paramString) {
        this.address = paramString;
    }
}
