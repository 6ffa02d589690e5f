/*
 * Carries, read-only, what the server returns after placing a join-fee order: the WeChat Pay call
 * fields (app id, partner id, prepay id, nonce, timestamp, ext data, sign) and the app's own order
 * number, all as strings.
 */
package com.telterix.CheersApp.models.joincost.response;

/**
 * 参加费微信支付订单：服务端下单后返回的调起微信支付参数及订单号
 */
public class JoinOrder {
    private String appId;
    private String nonceStr;
    private String partnerId;
    private String prepayId;
    private String timeStamp;
    private String extData;
    private String sign;
    private String orderNo;

    public String getAppId() {
        return appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getExtData() {
        return extData;
    }

    public String getSign() {
        return sign;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
