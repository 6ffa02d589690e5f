/*
 * Read-only bean: code and msg have getters but no setters, and both are null until filled in.
 */
package com.telterix.CheersApp.models.addcommercial.network.respmodel;

/**
 * 保存U聊用户信息回调：code "0000" 成功，否则 msg 为失败原因
 */
public class SaveUpChatInfoRespModel {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
