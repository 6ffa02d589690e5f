/*
 * Checked exception carrying a numeric error code and its own message, which getMessage and
 * toString report instead of the Exception message.
 */
package com.telterix.CheersApp.bases.webUtils;

/**
 * webview通信返回数据错误及提示
 */
@SuppressWarnings("serial")
public class WSError extends Exception {
    private String message;
    private int errCode;

    public WSError() {
    }

    public WSError(int errCode, String message) {
        this.errCode = errCode;
        this.message = message;
    }

    /**
     * Null when built with the no-argument constructor.
     */
    public String getMessage() {
        return message;
    }

    public String toString() {
        return "WSError [message=" + this.message + ", errCode=" + this.errCode + "]";
    }
}
