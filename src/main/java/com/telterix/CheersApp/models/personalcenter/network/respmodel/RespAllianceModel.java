/*
 * Read-only reply carrying only a code string, with no message or data.
 */
package com.telterix.CheersApp.models.personalcenter.network.respmodel;

/**
 * 解绑推送回调：code "0000" 成功
 */
public class RespAllianceModel {
    private String code;

    public String getCode() {
        return code;
    }
}
