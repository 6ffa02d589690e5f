/*
 * Top-level join-status response: a code, an allowed flag and a message, all kept as strings, plus
 * a nested RespCheckJoinStatusDataModel that carries the join and real-name statuses. Nothing is
 * parsed or validated here.
 */
package com.telterix.CheersApp.models.test.respmodels;

public class RespCheckJoinStatusModel {
   private String code;
   private String isAllowed;
   private String msg;
   private RespCheckJoinStatusDataModel data;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIsAllowed() {
        return isAllowed;
    }

    public void setIsAllowed(String isAllowed) {
        this.isAllowed = isAllowed;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    public RespCheckJoinStatusDataModel getData() {
        return data;
    }

    public void setData(RespCheckJoinStatusDataModel data) {
        this.data = data;
    }

}
