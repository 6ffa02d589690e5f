/*
 * Data part of a join-status response, holding the join status and the real-name status as raw
 * strings, with a no-argument constructor and plain accessors.
 */
package com.telterix.CheersApp.models.test.respmodels;

public class RespCheckJoinStatusDataModel {
    private String joinStatus;
    private String realNameStauts;// 实名认证状态


    public RespCheckJoinStatusDataModel() {

    }


    public String getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public String getRealNameStauts() {
        return realNameStauts;
    }

    public void setRealNameStauts(String realNameStauts) {
        this.realNameStauts = realNameStauts;
    }
}
