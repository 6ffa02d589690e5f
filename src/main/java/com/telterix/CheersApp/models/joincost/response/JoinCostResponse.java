/*
 * Carries the server's reply to the join-fee request: a result code, a display message and the
 * payment order.
 */
package com.telterix.CheersApp.models.joincost.response;

/**
 * 参加费请求响应
 */
public class JoinCostResponse {
    private String code;
    private String message;
    private JoinOrder order;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JoinOrder getOrder() {
        return order;
    }
}
