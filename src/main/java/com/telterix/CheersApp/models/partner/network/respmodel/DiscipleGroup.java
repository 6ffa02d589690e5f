package com.telterix.CheersApp.models.partner.network.respmodel;

import java.util.List;

/**
 * A reply's code, message and isAllowed with its DiscipleInfo members. members is null until
 * setMembers is called, and the given list is stored as is, not copied.
 */
public class DiscipleGroup {
    private String code;
    private String isAllowed;
    private String message;
    private List<DiscipleInfo> members;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsAllowed(String isAllowed) {
        this.isAllowed = isAllowed;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DiscipleInfo> getMembers() {
        return members;
    }

    public void setMembers(List<DiscipleInfo> members) {
        this.members = members;
    }

}
