/*
 * Read-only reply that pairs a code string with a list of RespLowerPeopleDataModel entries; it has
 * no message field.
 */
package com.telterix.CheersApp.models.personalcenter.network.respmodel;

import java.util.List;

/**
 * 我的下级回调：code "0000" 成功，data 为本页下级列表
 */
public class RespLowerPeopleModel {
    private String code;
    private List<RespLowerPeopleDataModel> data;

    public String getCode() {
        return code;
    }

    public List<RespLowerPeopleDataModel> getData() {
        return data;
    }
}
