package com.telterix.CheersApp.models.partner.network.respmodel;

import java.util.List;

/**
 * A named group of DiscipleInfo members. members is null until setMembers is called, and the given
 * list is stored as is, not copied.
 */
public class DiscipleGroup {
    private String name;
    private String level;
    private String code;
    private List<DiscipleInfo> members;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<DiscipleInfo> getMembers() {
        return members;
    }

    public void setMembers(List<DiscipleInfo> members) {
        this.members = members;
    }

}
